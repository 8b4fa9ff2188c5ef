package app.callbacks

/** Told by FlashlightProvider whether switching the torch worked. */
interface FlashCallback {
    fun onSuccess()
    /**
     * The floating button's callback ignores this, so the flash state stays as it was.
     */
    fun onError()
}
