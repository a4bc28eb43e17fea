/*
 * Holds relative endpoint paths as constants, grouped under the same feature names as
 * APIInterface. Each path ends in a slash and has no leading slash, so Retrofit resolves it
 * beneath the base URL's path. Several constants share a path and are told apart only by the HTTP
 * method of the APIInterface call they go with.
 */
package my.sydario.networking

class APIUrls {

    interface Feed { //feed
        companion object {
            val getItems = "feed/"
        }
    }

    interface PrayerTime { //prayer time
        companion object {
            val getItems = "prayer_time/"
        }
    }

    interface Hafiz {
        companion object {
            val show = "hafizs/"
            val login = "hafizs/me/login/"
            val resetPassword = "hafizs/email/resetpassword/"
            /**
             * register uses the singular hafiz/ path, while show and login use hafizs/.
             * editProfilePhoto shares edit's path.
             */
            val register = "hafiz/"
            val edit = "hafiz/me/"
            val editProfilePhoto = "hafiz/me/"
        }
    }

    interface Note {
        companion object {
            val show = "notes/"
            val getNotes = "notes/"
            val getAllNotes = "all_notes/"
            /**
             * add, edit and delete all use note/ and differ only by POST, PUT and DELETE.
             */
            val addNote = "note/"
            val editNote = "note/"
            val addNotePhoto = "notes/"
            val deleteNote = "note/"
            val deleteNotePhoto = "notes/"
        }
    }

    interface CommentNote {
        companion object {
            val getComments = "comment_notes/"
            val addComment = "comment_note/"
            val editComment = "comment_note/"
            val deleteComment = "comment_note/"
        }
    }

    interface Waqaf {
        companion object {
            /**
             * Waqaf calls go to the promos/ path.
             */
            val getWaqaf = "promos/"
            val deleteWaqaf = "promos/"
        }
    }

    interface Sahabat {
        companion object {
            val getSahabats = "sahabats/"
        }
    }

    interface Config {
        companion object {
            //get data
            val getDetails = "config/"
            //action
            val registerDevice = "device/"
        }
    }
}
