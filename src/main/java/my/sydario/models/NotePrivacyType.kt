/*
 * Constant privacy strings, public and private, for notes.
 */
package my.sydario.models

object NotePrivacyType {
    val PUBLIC = "public"
    val PRIVATE = "private"
}
