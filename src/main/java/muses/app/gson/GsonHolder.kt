package muses.app.gson

import f.g.b.e_2

abstract class GsonHolder {
    companion object {
        /**
         * Lives in the companion, so there is one instance per process.
         */
        @Transient
        private val gson = e_2()
        /**
         * Every caller gets this same shared instance.
         */
        fun getGson() = gson
    }
}
