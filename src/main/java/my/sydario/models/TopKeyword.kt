/*
 * Pairs a keyword id with its display name; both fields are mutable.
 */
package my.sydario.models

class TopKeyword(var id: String, var nameDisplay: String) {

}
