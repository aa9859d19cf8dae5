package listener

/** Told when the user presses sign-out in AccountDeletedDialogFragment; the host signs out. */
interface SignOutListener {
    fun signOut()
}
