/* Stand-in for the launcher's native library "launcher": decodeInfoJson hands back the bytes it is given,
   so a bundled egret.mc here holds plain JSON (the real file's encoding is not decoded). */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL
Java_org_egret_launcher_egret_1android_1launcher_NativeLoader_decodeInfoJson(JNIEnv *env, jclass cls, jbyteArray data)
{
    return data;
}
