/*
 * Stand-in for libnative-lib.so: the two natives the app calls, with the project's own values.
 *
 * MagicalListActivity.GetEffectArguments(token, sort, page, type) returns
 *   "{tken=<hex>,sort=<hex>,page=<hex>,type=<hex>}"
 * where <hex> is api.ParamCodec's encoding (lowercase hex of the UTF-8 bytes; null -> empty), the
 * form utils/ParamUtils parses and the stand-in server reads (parameter names tken/sort/page/type).
 *
 * PreviewActivity.GeneratePassword() returns the password of the stand-in template zips.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static const char HEX_DIGITS[] = "0123456789abcdef";

/* Lowercase hex of the UTF-8 bytes of value ("" for null). The caller frees the result. */
static char *hex_utf8(JNIEnv *env, jstring value)
{
    char *out;
    jsize length = 0;
    jbyteArray bytes = NULL;
    jbyte *data = NULL;
    jsize i;

    if (value != NULL) {
        jclass string_class = (*env)->FindClass(env, "java/lang/String");
        jmethodID get_bytes = (*env)->GetMethodID(env, string_class, "getBytes", "(Ljava/lang/String;)[B");
        jstring charset = (*env)->NewStringUTF(env, "UTF-8");
        bytes = (jbyteArray) (*env)->CallObjectMethod(env, value, get_bytes, charset);
        (*env)->DeleteLocalRef(env, charset);
        (*env)->DeleteLocalRef(env, string_class);
        length = (*env)->GetArrayLength(env, bytes);
        data = (*env)->GetByteArrayElements(env, bytes, NULL);
    }

    out = malloc((size_t) length * 2 + 1);
    for (i = 0; i < length; i++) {
        unsigned char b = (unsigned char) data[i];
        out[i * 2] = HEX_DIGITS[b >> 4];
        out[i * 2 + 1] = HEX_DIGITS[b & 0x0f];
    }
    out[length * 2] = '\0';

    if (bytes != NULL) {
        (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
        (*env)->DeleteLocalRef(env, bytes);
    }
    return out;
}

JNIEXPORT jstring JNICALL
Java_com_belrerex_anniversaryvideomaker_act_MagicalListActivity_GetEffectArguments(
        JNIEnv *env, jobject thiz, jstring token, jstring sort, jstring page, jstring type)
{
    char *token_hex = hex_utf8(env, token);
    char *sort_hex = hex_utf8(env, sort);
    char *page_hex = hex_utf8(env, page);
    char *type_hex = hex_utf8(env, type);
    const char *format = "{tken=%s,sort=%s,page=%s,type=%s}";
    int size = snprintf(NULL, 0, format, token_hex, sort_hex, page_hex, type_hex) + 1;
    char *text = malloc((size_t) size);
    jstring result;

    snprintf(text, (size_t) size, format, token_hex, sort_hex, page_hex, type_hex);
    result = (*env)->NewStringUTF(env, text);

    free(text);
    free(token_hex);
    free(sort_hex);
    free(page_hex);
    free(type_hex);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_belrerex_anniversaryvideomaker_act_PreviewActivity_GeneratePassword(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "anniv-template-key");
}
