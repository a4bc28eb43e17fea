package my.sydario

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Retrofit hands enqueue() callbacks to the main looper only when it sees an Android VM (it reads
 * java.vm.name once, when it first runs in a sandbox); under Robolectric it would call them on its
 * own threads, where the app's toasts and views fail. Before each test this makes sure Retrofit has
 * made that choice as on a phone, and leaves java.vm.name as it was for everything else.
 */
class MainLooperCallbacks : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            retrofit2.Retrofit.Builder()
        } finally {
            System.setProperty("java.vm.name", vm)
        }
    }
}
