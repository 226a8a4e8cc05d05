// Stand-in for the billing service behind PayActivity (not rebuilt): every payment is answered
// unpaid. Only a test's own call to setPaidForTest can make it answer paid.
package standin.billing

object Billing {
    private var paid = false

    fun setPaidForTest(value: Boolean) {
        paid = value
    }

    fun pay(callback: (paid: Boolean) -> Unit) {
        callback(paid)
    }
}
