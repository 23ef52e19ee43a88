/* The app's native library "ndk": the key and the algorithm LocalM encrypts each request's mm field with. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_zalladex_D_d(JNIEnv *env, jclass clazz)
{
	return (*env)->NewStringUTF(env, "jyqb0619ok619key");
}

JNIEXPORT jstring JNICALL Java_com_zalladex_D_e(JNIEnv *env, jclass clazz)
{
	return (*env)->NewStringUTF(env, "AES");
}
