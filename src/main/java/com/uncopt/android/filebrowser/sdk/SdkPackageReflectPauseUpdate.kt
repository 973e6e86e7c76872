package com.uncopt.android.filebrowser.sdk

/*
 * This class uses reflection to call a delegate method.
 */
internal class SdkPackageReflectPauseUpdate(
    private val doPause: Boolean,
    private val delegate: Any
  ) : () -> Unit {
  override fun invoke() {
    // The delegate method is setPauseUpdate, which takes a primitive boolean.
    val m = delegate.javaClass.getMethod("setPauseUpdate", Boolean::class.javaPrimitiveType)
    m.invoke(delegate, doPause)
  }
}
