/*
 * Stand-in for the game's native half, libnative-lib.so: the game logic and renderer are not in
 * this repo. Each JNI function the Java side declares only reports its call, its name and its
 * arguments, to the Java class stubs.Engine; a pixel array {{w, h}, pixels} is told as
 * "WxH" and its first pixel. It draws and decides nothing.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void report(JNIEnv *env, const char *line) {
    jclass engine = (*env)->FindClass(env, "stubs/Engine");
    jmethodID method = (*env)->GetStaticMethodID(env, engine, "report", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, engine, method, (*env)->NewStringUTF(env, line));
}

static void add(char *line, size_t size, const char *text) {
    strncat(line, text, size - strlen(line) - 1);
}

static void add_int(char *line, size_t size, jint value) {
    char text[16];
    snprintf(text, sizeof text, " %d", value);
    add(line, size, text);
}

static void add_floats(JNIEnv *env, char *line, size_t size, jfloatArray array) {
    jsize n = (*env)->GetArrayLength(env, array);
    jfloat *values = (*env)->GetFloatArrayElements(env, array, NULL);
    add(line, size, " [");
    for (jsize i = 0; i < n; i++) {
        char text[32];
        snprintf(text, sizeof text, i ? ",%g" : "%g", values[i]);
        add(line, size, text);
    }
    add(line, size, "]");
    (*env)->ReleaseFloatArrayElements(env, array, values, JNI_ABORT);
}

static jint element(JNIEnv *env, jobjectArray rows, jint row, jint column) {
    jintArray array = (*env)->GetObjectArrayElement(env, rows, row);
    jint value = 0;
    if (array != NULL && (*env)->GetArrayLength(env, array) > column)
        (*env)->GetIntArrayRegion(env, array, column, 1, &value);
    return value;
}

static void add_image(JNIEnv *env, char *line, size_t size, jobjectArray image) {
    char text[48];
    if (image == NULL) {
        add(line, size, " null");
        return;
    }
    snprintf(text, sizeof text, " %dx%d %08x", element(env, image, 0, 0), element(env, image, 0, 1),
             (unsigned) element(env, image, 1, 0));
    add(line, size, text);
}

static void call_ints(JNIEnv *env, const char *name, int n, jint a, jint b, jint c) {
    char line[128] = "";
    jint values[] = {a, b, c};
    add(line, sizeof line, name);
    for (int i = 0; i < n; i++)
        add_int(line, sizeof line, values[i]);
    report(env, line);
}

#define ENGINE(CLASS, NAME) JNIEXPORT void JNICALL Java_##CLASS##_##NAME

ENGINE(com_solrato_splattheskull_MainActivity, backPressed)(JNIEnv *env, jobject self) { report(env, "backPressed"); }
ENGINE(com_solrato_splattheskull_MainGame, main)(JNIEnv *env, jobject self) { report(env, "main"); }
ENGINE(com_solrato_splattheskull_MainGame, setCallDibukaDariluar)(JNIEnv *env, jobject self) { report(env, "setCallDibukaDariluar"); }
ENGINE(com_solrato_splattheskull_MainGame, onTouchBegin)(JNIEnv *env, jobject self, jint id, jint x, jint y) { call_ints(env, "onTouchBegin", 3, id, x, y); }
ENGINE(com_solrato_splattheskull_MainGame, onTouchDragged)(JNIEnv *env, jobject self, jint id, jint x, jint y) { call_ints(env, "onTouchDragged", 3, id, x, y); }
ENGINE(com_solrato_splattheskull_MainGame, onTouchEnded)(JNIEnv *env, jobject self, jint id, jint x, jint y) { call_ints(env, "onTouchEnded", 3, id, x, y); }

ENGINE(com_dratatec_ownengine_OwnGameController, glPaused)(JNIEnv *env, jobject self) { report(env, "glPaused"); }
ENGINE(com_dratatec_ownengine_OwnGameController, glResume)(JNIEnv *env, jobject self) { report(env, "glResume"); }
ENGINE(com_dratatec_ownengine_OwnGameController, setBesarCanvas)(JNIEnv *env, jobject self, jint w, jint h) { call_ints(env, "setBesarCanvas", 2, w, h, 0); }
ENGINE(com_dratatec_ownengine_OwnGameController, finishLoadAllImageAtlas)(JNIEnv *env, jobject self, jint id) { call_ints(env, "finishLoadAllImageAtlas", 1, id, 0, 0); }

ENGINE(com_dratatec_ownengine_OwnGameController, finishLoadOneImageAtlas)(JNIEnv *env, jobject self, jint id, jobjectArray image) {
    char line[128] = "finishLoadOneImageAtlas";
    add_int(line, sizeof line, id);
    add_image(env, line, sizeof line, image);
    report(env, line);
}

ENGINE(com_dratatec_ownengine_OwnGameController, finishLoadAtlas)(JNIEnv *env, jobject self, jint id, jobjectArray image, jobjectArray boxes) {
    char line[128] = "finishLoadAtlas";
    add_int(line, sizeof line, id);
    add_image(env, line, sizeof line, image);
    add_int(line, sizeof line, boxes == NULL ? 0 : (*env)->GetArrayLength(env, boxes));
    report(env, line);
}

ENGINE(com_dratatec_ownengine_OwnGameController, onSurfaceCreated)(JNIEnv *env, jobject self, jfloatArray view, jint w, jint h) {
    char line[512] = "onSurfaceCreated";
    add_floats(env, line, sizeof line, view);
    add_int(line, sizeof line, w);
    add_int(line, sizeof line, h);
    report(env, line);
}

ENGINE(com_dratatec_ownengine_OwnGameController, onSurfaceChanged)(JNIEnv *env, jobject self, jint w, jint h, jfloatArray projection, jfloatArray view) {
    char line[1024] = "onSurfaceChanged";
    add_int(line, sizeof line, w);
    add_int(line, sizeof line, h);
    add_floats(env, line, sizeof line, projection);
    add_floats(env, line, sizeof line, view);
    report(env, line);
}

ENGINE(com_dratatec_ownengine_OwnUtilities, onSuccessDownloadImage)(JNIEnv *env, jobject self, jobjectArray image) {
    char line[128] = "onSuccessDownloadImage";
    add_image(env, line, sizeof line, image);
    report(env, line);
}

ENGINE(com_dratatec_ownengine_OwnUtilities, onFailedDownloadImage)(JNIEnv *env, jobject self) { report(env, "onFailedDownloadImage"); }

ENGINE(com_dratatec_ownengine_sdk_ads_AdsManager, sendAdsIcon)(JNIEnv *env, jobject self, jobjectArray image) {
    char line[128] = "sendAdsIcon";
    add_image(env, line, sizeof line, image);
    report(env, line);
}

ENGINE(com_dratatec_ownengine_sdk_ads_AdsManager, onFinishWatchAds)(JNIEnv *env, jobject self) { report(env, "onFinishWatchAds"); }
ENGINE(com_dratatec_ownengine_sdk_iap_IAPManager, IAPDataBought)(JNIEnv *env, jobject self) { report(env, "IAPDataBought"); }

ENGINE(com_dratatec_ownengine_sdk_iap_IAPManager, IAPDataFinish)(JNIEnv *env, jobject self, jstring sku, jstring price) {
    char line[256] = "IAPDataFinish ";
    const char *text = (*env)->GetStringUTFChars(env, sku, NULL);
    add(line, sizeof line, text);
    (*env)->ReleaseStringUTFChars(env, sku, text);
    add(line, sizeof line, " ");
    text = (*env)->GetStringUTFChars(env, price, NULL);
    add(line, sizeof line, text);
    (*env)->ReleaseStringUTFChars(env, price, text);
    report(env, line);
}
