/*
 * Holds a tajwid rule title with its explanation text, both mutable.
 */
package my.sydario.models

class TajwidExplanation(var title: String, var explanation: String) {

}
