/*
 * Stand-in for libTerraria.so, the game and its engine, which is not rebuilt here.
 * Each native method of com.bellemex.terraria.OctarineBridge logs one line through
 * android.util.Log under the tag "Engine": its name, then its arguments in order.
 * Characters are logged as their code, an AssetManager only as null or non-null.
 * It holds no game logic.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define BRIDGE(name) JNICALL Java_com_bellemex_terraria_OctarineBridge_##name

static void logLine(JNIEnv *env, const char *format, ...)
{
	char line[4096];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL)
		return;
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "Engine");
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticIntMethod(env, log, info, tag, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* Logs a name followed by one string argument. */
static void logString(JNIEnv *env, const char *name, jstring value)
{
	const char *chars = value == NULL ? NULL : (*env)->GetStringUTFChars(env, value, NULL);
	logLine(env, "%s %s", name, chars == NULL ? "null" : chars);
	if (chars != NULL)
		(*env)->ReleaseStringUTFChars(env, value, chars);
}

static const char *flag(jboolean value)
{
	return value ? "true" : "false";
}

JNIEXPORT void BRIDGE(nativePrint)(JNIEnv *env, jclass cls, jstring message)
{
	logString(env, "nativePrint", message);
}

JNIEXPORT void BRIDGE(nativeOnResume)(JNIEnv *env, jclass cls)
{
	logLine(env, "nativeOnResume");
}

JNIEXPORT void BRIDGE(nativeOnPause)(JNIEnv *env, jclass cls)
{
	logLine(env, "nativeOnPause");
}

JNIEXPORT void BRIDGE(nativeOnCreateActivity)(JNIEnv *env, jclass cls, jobject assetManager, jint version,
		jstring filesDir, jstring packageName, jstring language)
{
	const char *files = (*env)->GetStringUTFChars(env, filesDir, NULL);
	const char *package = (*env)->GetStringUTFChars(env, packageName, NULL);
	const char *lang = (*env)->GetStringUTFChars(env, language, NULL);
	logLine(env, "nativeOnCreateActivity %s %d %s %s %s", assetManager == NULL ? "null" : "non-null",
			version, files, package, lang);
	(*env)->ReleaseStringUTFChars(env, language, lang);
	(*env)->ReleaseStringUTFChars(env, packageName, package);
	(*env)->ReleaseStringUTFChars(env, filesDir, files);
}

JNIEXPORT void BRIDGE(nativeOnSurfaceChanged)(JNIEnv *env, jclass cls)
{
	logLine(env, "nativeOnSurfaceChanged");
}

JNIEXPORT void BRIDGE(nativeOnSurfaceDestroyed)(JNIEnv *env, jclass cls)
{
	logLine(env, "nativeOnSurfaceDestroyed");
}

JNIEXPORT void BRIDGE(nativeOnResizeSurface)(JNIEnv *env, jclass cls, jint width, jint height,
		jfloat widthCm, jfloat heightCm, jfloat diagonalInches)
{
	logLine(env, "nativeOnResizeSurface %d %d %g %g %g", width, height, widthCm, heightCm, diagonalInches);
}

JNIEXPORT void BRIDGE(nativeOnUpdate)(JNIEnv *env, jclass cls, jint windowVisible, jint fullSpeed)
{
	logLine(env, "nativeOnUpdate %d %d", windowVisible, fullSpeed);
}

JNIEXPORT void BRIDGE(nativeOnExpansionFileExtracted)(JNIEnv *env, jclass cls, jstring filesDir)
{
	logString(env, "nativeOnExpansionFileExtracted", filesDir);
}

JNIEXPORT void BRIDGE(nativeOnStop)(JNIEnv *env, jclass cls)
{
	logLine(env, "nativeOnStop");
}

JNIEXPORT void BRIDGE(nativeDone)(JNIEnv *env, jclass cls)
{
	logLine(env, "nativeDone");
}

/* Printable characters are valid: code 32 and above, except 127. */
JNIEXPORT jboolean BRIDGE(nativeIsCharacterValid)(JNIEnv *env, jclass cls, jchar character)
{
	jboolean valid = character >= 32 && character != 127;
	logLine(env, "nativeIsCharacterValid %d", character);
	return valid;
}

JNIEXPORT void BRIDGE(nativeTouchEvent)(JNIEnv *env, jclass cls, jint fingerId, jint type, jfloat x, jfloat y,
		jfloat pressure)
{
	logLine(env, "nativeTouchEvent %d %d %g %g %g", fingerId, type, x, y, pressure);
}

JNIEXPORT void BRIDGE(nativeGamePadUpdate)(JNIEnv *env, jclass cls, jint controllerId, jint back, jint start,
		jint a, jint b, jint x, jint y, jfloat leftTrigger, jint leftShoulder, jint rightShoulder,
		jfloat rightTrigger, jint dpadUp, jint dpadDown, jint dpadLeft, jint dpadRight, jint leftThumbClick,
		jfloat leftX, jfloat leftY, jfloat rightX, jfloat rightY, jint rightThumbClick)
{
	logLine(env, "nativeGamePadUpdate %d %d %d %d %d %d %d %g %d %d %g %d %d %d %d %d %g %g %g %g %d",
			controllerId, back, start, a, b, x, y, leftTrigger, leftShoulder, rightShoulder, rightTrigger,
			dpadUp, dpadDown, dpadLeft, dpadRight, leftThumbClick, leftX, leftY, rightX, rightY,
			rightThumbClick);
}

JNIEXPORT void BRIDGE(nativeOnGesture)(JNIEnv *env, jclass cls, jint gesture, jint controllerId, jint fingerId,
		jfloat value)
{
	logLine(env, "nativeOnGesture %d %d %d %g", gesture, controllerId, fingerId, value);
}

JNIEXPORT void BRIDGE(nativeKeyEvent)(JNIEnv *env, jclass cls, jint first, jchar character, jint third)
{
	logLine(env, "nativeKeyEvent %d %d %d", first, character, third);
}

JNIEXPORT void BRIDGE(nativeUnlockGame)(JNIEnv *env, jclass cls, jboolean result, jstring serial)
{
	logString(env, result ? "nativeUnlockGame true" : "nativeUnlockGame false", serial);
}

JNIEXPORT void BRIDGE(nativeOnPurchase)(JNIEnv *env, jclass cls, jstring item)
{
	logString(env, "nativeOnPurchase", item);
}

JNIEXPORT void BRIDGE(nativeGoogleLoggedInEvent)(JNIEnv *env, jclass cls)
{
	logLine(env, "nativeGoogleLoggedInEvent");
}

JNIEXPORT void BRIDGE(nativeOnHeadTracking)(JNIEnv *env, jclass cls, jboolean hasPosition,
		jboolean hasOrientation, jfloat x, jfloat y, jfloat z)
{
	logLine(env, "nativeOnHeadTracking %s %s %g %g %g", flag(hasPosition), flag(hasOrientation), x, y, z);
}

JNIEXPORT void BRIDGE(nativeLoadGame)(JNIEnv *env, jclass cls, jint slot, jint mode)
{
	logLine(env, "nativeLoadGame %d %d", slot, mode);
}
