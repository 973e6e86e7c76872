package com.uncopt.android.filebrowser.sdk

/*
 * This class uses reflection to call a delegate method.
 */
internal class SdkPackageReflectGetPluginUris(private val delegate: Any) : () -> Array<String> {
  override fun invoke(): Array<String> {
    val m = delegate.javaClass.getMethod("getPluginUris")
    // A null result throws here, so callers never receive null.
    return m.invoke(delegate) as Array<String>
  }
}
