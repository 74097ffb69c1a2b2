/*
 * Stand-in for libmfemv, the terminal's EMV kernel and security chip library (natives of
 * com.dorvafen.emv.NativeClassEmv, NativeClassPub, NativeClassMfd and NativeClassJbig).
 * Most natives report success (0) and let the Java code go on: nothing is filled and nothing is
 * called back. The kernel's parameter files are kept in memory, as copies of the records it is
 * handed: AIDs (keyed by identifier), CAPKs (by RID and index), the card, hash and MAC black lists,
 * RuPay PRMacq keys (by service id and key index) and services (by service id), and the terminal
 * parameters; an add replaces a record with the same key, and the counts, the reads by index (from
 * 1), the deletes and the Init_* clears answer from them. The few that compute do so only from what
 * they are handed: mfs_get_3des (3DES-ECB encrypt) and mfs_set_3des (decrypt) hand on to
 * javax.crypto (their arguments, as app.codec.TripleDesUtil passes them: input, output, input
 * length, key, key length); Ex_TLV_GetDataByTag looks a tag up in the TLV buffer it is given;
 * EMV_Trans and EMV_Rf_Trans decide from the terminal's force-online flag, EMV_Final from the
 * online result. The kernel holds no card data, so GetEmvData finds no tag (non-zero).
 */
#include <jni.h>
#include <string.h>

/* 3DES-ECB of the first len bytes of in (zero-padded to a multiple of 8) into out, under an 8, 16
 * or 24 byte key; mode is Cipher.ENCRYPT_MODE (1) or DECRYPT_MODE (2). -1 leaves the Java
 * exception to the caller. */
static jint tdes(JNIEnv *env, jint mode, jbyteArray in, jbyteArray out, jint len, jbyteArray key, jint keyLen)
{
    jbyte k[24] = {0};
    int i, part = keyLen <= 8 ? 8 : 16;
    (*env)->GetByteArrayRegion(env, key, 0, keyLen < 24 ? keyLen : 24, k);
    if ((*env)->ExceptionCheck(env)) return -1;
    for (i = part; keyLen < 24 && i < 24; i++) k[i] = k[i % part];
    jbyteArray jk = (*env)->NewByteArray(env, 24);
    (*env)->SetByteArrayRegion(env, jk, 0, 24, k);

    jclass arrays = (*env)->FindClass(env, "java/util/Arrays");
    jmethodID copyOf = (*env)->GetStaticMethodID(env, arrays, "copyOf", "([BI)[B");
    jobject data = (*env)->CallStaticObjectMethod(env, arrays, copyOf, in, (len + 7) / 8 * 8);
    if ((*env)->ExceptionCheck(env)) return -1;

    jclass specClass = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    jobject spec = (*env)->NewObject(env, specClass, (*env)->GetMethodID(env, specClass, "<init>", "([BLjava/lang/String;)V"),
                                     jk, (*env)->NewStringUTF(env, "DESede"));
    jclass cipherClass = (*env)->FindClass(env, "javax/crypto/Cipher");
    jobject cipher = (*env)->CallStaticObjectMethod(env, cipherClass,
            (*env)->GetStaticMethodID(env, cipherClass, "getInstance", "(Ljava/lang/String;)Ljavax/crypto/Cipher;"),
            (*env)->NewStringUTF(env, "DESede/ECB/NoPadding"));
    if ((*env)->ExceptionCheck(env)) return -1;
    (*env)->CallVoidMethod(env, cipher, (*env)->GetMethodID(env, cipherClass, "init", "(ILjava/security/Key;)V"), mode, spec);
    if ((*env)->ExceptionCheck(env)) return -1;
    jbyteArray res = (*env)->CallObjectMethod(env, cipher, (*env)->GetMethodID(env, cipherClass, "doFinal", "([B)[B"), data);
    if ((*env)->ExceptionCheck(env)) return -1;

    jint n = (*env)->GetArrayLength(env, res), o = (*env)->GetArrayLength(env, out);
    jbyte *p = (*env)->GetByteArrayElements(env, res, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n < o ? n : o, p);
    (*env)->ReleaseByteArrayElements(env, res, p, JNI_ABORT);
    return 0;
}

/* A kernel parameter file: global references to copies of the records added to it, in the order
 * of their adding. Reads by index count from 1, as the Java callers do. */
#define MAX_RECORDS 100
typedef struct { jobject rec[MAX_RECORDS]; int n; } store;
static store aids, capks, card_bl, card_bl_hash, card_bl_mac, prmacq_keys, services, term_param;
static const char *aid_key[] = {"szAID_b_9F06", "cAIDLen", NULL};
static const char *capk_key[] = {"szRID_b_9F06", "cCAPKIndex_b_9F22", NULL};
static const char *prmacq_key[] = {"szSrId_DF16", "ucPRMacqKeyIndex_DF4E", NULL};
static const char *service_key[] = {"szSrId_DF16", NULL};

static jobject field_value(JNIEnv *env, jobject field, jobject rec)
{
    jclass c = (*env)->FindClass(env, "java/lang/reflect/Field");
    return (*env)->CallObjectMethod(env, field, (*env)->GetMethodID(env, c, "get", "(Ljava/lang/Object;)Ljava/lang/Object;"), rec);
}

/* The record class's fields (all public): every one, or those that keys names. */
static jobjectArray record_fields(JNIEnv *env, jobject rec, const char **keys)
{
    jclass c = (*env)->FindClass(env, "java/lang/Class"), fc = (*env)->FindClass(env, "java/lang/reflect/Field");
    jclass rc = (*env)->GetObjectClass(env, rec);
    if (keys == NULL)
        return (*env)->CallObjectMethod(env, rc, (*env)->GetMethodID(env, c, "getFields", "()[Ljava/lang/reflect/Field;"));
    int i, n = 0;
    while (keys[n] != NULL) n++;
    jobjectArray fs = (*env)->NewObjectArray(env, n, fc, NULL);
    jmethodID getField = (*env)->GetMethodID(env, c, "getField", "(Ljava/lang/String;)Ljava/lang/reflect/Field;");
    for (i = 0; i < n; i++)
        (*env)->SetObjectArrayElement(env, fs, i, (*env)->CallObjectMethod(env, rc, getField, (*env)->NewStringUTF(env, keys[i])));
    return fs;
}

/* Copies each field of src into dst, an array as a copy of its own. */
static void copy_record(JNIEnv *env, jobject dst, jobject src)
{
    jclass fc = (*env)->FindClass(env, "java/lang/reflect/Field"), cc = (*env)->FindClass(env, "java/lang/Class");
    jmethodID set = (*env)->GetMethodID(env, fc, "set", "(Ljava/lang/Object;Ljava/lang/Object;)V");
    jmethodID isArray = (*env)->GetMethodID(env, cc, "isArray", "()Z");
    jmethodID clone = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Object"), "clone", "()Ljava/lang/Object;");
    (*env)->PushLocalFrame(env, 16);
    jobjectArray fs = record_fields(env, src, NULL);
    jint i, n = (*env)->GetArrayLength(env, fs);
    for (i = 0; i < n; i++) {
        jobject f = (*env)->GetObjectArrayElement(env, fs, i), v = field_value(env, f, src);
        if (v != NULL && (*env)->CallBooleanMethod(env, (*env)->GetObjectClass(env, v), isArray))
            v = (*env)->CallObjectMethod(env, v, clone);
        (*env)->CallVoidMethod(env, f, set, dst, v);
        (*env)->DeleteLocalRef(env, v);
        (*env)->DeleteLocalRef(env, f);
    }
    (*env)->PopLocalFrame(env, NULL);
}

/* Whether a and b hold equal values (arrays by content) in the fields that keys names, or in all. */
static int same(JNIEnv *env, jobject a, jobject b, const char **keys)
{
    jclass oc = (*env)->FindClass(env, "java/util/Objects");
    jmethodID deepEquals = (*env)->GetStaticMethodID(env, oc, "deepEquals", "(Ljava/lang/Object;Ljava/lang/Object;)Z");
    (*env)->PushLocalFrame(env, 16);
    jobjectArray fs = record_fields(env, a, keys);
    jint i, n = (*env)->GetArrayLength(env, fs), eq = 1;
    for (i = 0; i < n && eq; i++) {
        jobject f = (*env)->GetObjectArrayElement(env, fs, i);
        eq = (*env)->CallStaticBooleanMethod(env, oc, deepEquals, field_value(env, f, a), field_value(env, f, b));
    }
    (*env)->PopLocalFrame(env, NULL);
    return eq;
}

/* Adds a copy of rec, in place of a held record with the same key fields. */
static jint store_add(JNIEnv *env, store *s, jobject rec, const char **keys)
{
    int i;
    for (i = 0; i < s->n && !same(env, s->rec[i], rec, keys); i++) { }
    if (i == MAX_RECORDS) return -1;
    jobject copy = (*env)->AllocObject(env, (*env)->GetObjectClass(env, rec));
    copy_record(env, copy, rec);
    if (i < s->n) (*env)->DeleteGlobalRef(env, s->rec[i]); else s->n++;
    s->rec[i] = (*env)->NewGlobalRef(env, copy);
    return 0;
}

/* Fills rec from the record at index (from 1); -1 when there is none. */
static jint store_get(JNIEnv *env, store *s, jobject rec, jint index)
{
    if (index < 1 || index > s->n) return -1;
    copy_record(env, rec, s->rec[index - 1]);
    return 0;
}

static void store_drop(JNIEnv *env, store *s, int i)
{
    (*env)->DeleteGlobalRef(env, s->rec[i]);
    memmove(s->rec + i, s->rec + i + 1, (--s->n - i) * sizeof(jobject));
}

static jint store_clear(JNIEnv *env, store *s)
{
    while (s->n > 0) store_drop(env, s, s->n - 1);
    return 0;
}

/* Deletes the records equal to rec; -1 when none is. */
static jint store_del(JNIEnv *env, store *s, jobject rec)
{
    int i, found = 0;
    for (i = s->n - 1; i >= 0; i--)
        if (same(env, s->rec[i], rec, NULL)) { store_drop(env, s, i); found = 1; }
    return found ? 0 : -1;
}

/* Deletes the records whose byte array field starts with the len bytes of key and, where lenField
 * names a length byte, whose length is len: AIDs by identifier, CAPKs by RID. -1 when none does. */
static jint store_del_prefix(JNIEnv *env, store *s, const char *field, const char *lenField, jbyteArray key, jint len)
{
    int i, found = 0;
    jbyte k[256];
    if (key == NULL || len < 0 || len > (*env)->GetArrayLength(env, key) || len > 256) return -1;
    (*env)->GetByteArrayRegion(env, key, 0, len, k);
    for (i = s->n - 1; i >= 0; i--) {
        jclass c = (*env)->GetObjectClass(env, s->rec[i]);
        jbyteArray v = (*env)->GetObjectField(env, s->rec[i], (*env)->GetFieldID(env, c, field, "[B"));
        jbyte r[256];
        if (len > (*env)->GetArrayLength(env, v)) continue;
        (*env)->GetByteArrayRegion(env, v, 0, len, r);
        if (memcmp(r, k, len) == 0 && (lenField == NULL
                || (*env)->GetByteField(env, s->rec[i], (*env)->GetFieldID(env, c, lenField, "B")) == len)) {
            store_drop(env, s, i);
            found = 1;
        }
    }
    return found ? 0 : -1;
}

/* The kernel's decision, in the transaction record's nEmvRet: -1 decline, 0 approve offline,
 * 1 go online. */
static void set_emv_ret(JNIEnv *env, jobject proc, jint ret)
{
    jclass c = (*env)->GetObjectClass(env, proc);
    (*env)->SetIntField(env, proc, (*env)->GetFieldID(env, c, "nEmvRet", "I"), ret);
}

/* No card risk management here: the terminal's force-online flag ('1') sends the transaction
 * online, otherwise it is approved offline. */
static jint trans(JNIEnv *env, jobject proc)
{
    jclass c = (*env)->GetObjectClass(env, proc);
    jbyte force = (*env)->GetByteField(env, proc, (*env)->GetFieldID(env, c, "bForceOnline", "B"));
    set_emv_ret(env, proc, force == '1' ? 1 : 0);
    return 0;
}

/* NativeClassEmv */
JNIEXPORT void JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1Version(JNIEnv *env, jclass cls, jbyteArray a1) { }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_emv_1init(JNIEnv *env, jclass cls, jint a1, jbyteArray a2) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_emv_1ver(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1SetKernelMode(JNIEnv *env, jclass cls, jint a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1SetFunP(JNIEnv *env, jclass cls, jobject a1, jobject a2) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1SetTerminalParam(JNIEnv *env, jclass cls, jobject a1) { store_clear(env, &term_param); return store_add(env, &term_param, a1, NULL); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1SetTerminalParamByTlv(JNIEnv *env, jclass cls, jbyteArray a1, jint a2) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1GetTerminalParam(JNIEnv *env, jclass cls, jobject a1) { return store_get(env, &term_param, a1, 1); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1SetICS(JNIEnv *env, jclass cls, jobject a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_SetAuthAmt(JNIEnv *env, jclass cls, jbyteArray a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_GetTSIIsSet(JNIEnv *env, jclass cls, jint a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_GetTVRIsSet(JNIEnv *env, jclass cls, jint a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1Start(JNIEnv *env, jclass cls, jobject a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1Trans(JNIEnv *env, jclass cls, jobject a1) { return trans(env, a1); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_UpCard_1Deal(JNIEnv *env, jclass cls, jbyteArray a1, jbyteArray a2, jbyteArray a3, jbyteArray a4, jbyteArray a5, jintArray a6) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_PBOC_1ReadTransLog(JNIEnv *env, jclass cls, jbyte a1, jbyte a2, jbyteArray a3, jintArray a4) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1GetErrMSG(JNIEnv *env, jclass cls, jbyteArray a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Init_1AID(JNIEnv *env, jclass cls) { return store_clear(env, &aids); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1AddAID(JNIEnv *env, jclass cls, jobject a1, jint a2) { return store_add(env, &aids, a1, aid_key); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1GetAid(JNIEnv *env, jclass cls, jbyteArray a1, jint a2, jobject a3, jintArray a4) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1SetFileName(JNIEnv *env, jclass cls, jobject a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1GetFileName(JNIEnv *env, jclass cls, jobject a1) { return 0; }
JNIEXPORT void JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1GetAIDNum___3I(JNIEnv *env, jclass cls, jintArray a1) { }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1DelAID(JNIEnv *env, jclass cls, jbyteArray a1, jint a2) { return store_del_prefix(env, &aids, "szAID_b_9F06", "cAIDLen", a1, a2); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1SetFileNameDefault(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1GetAidByIndex(JNIEnv *env, jclass cls, jobject a1, jint a2) { return store_get(env, &aids, a1, a2); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1Rf_1PreProcess(JNIEnv *env, jclass cls, jobject a1, jbyteArray a2, jbyte a3) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1Rf_1Trans(JNIEnv *env, jclass cls, jobject a1) { return trans(env, a1); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1Rf_1End(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1Rf_1Final(JNIEnv *env, jclass cls, jobject a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_SetRFTerminalConfig(JNIEnv *env, jclass cls, jobject a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_AMEX_1SetRestartFlag(JNIEnv *env, jclass cls, jint a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Init_1DRL(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1AddDRL(JNIEnv *env, jclass cls, jobject a1, jint a2) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_QPSParamUpdate(JNIEnv *env, jclass cls, jbyteArray a1, jint a2, jint a3, jint a4, jbyteArray a5, jint a6, jbyteArray a7) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_QPSNeedPINSign(JNIEnv *env, jclass cls, jint a1, jbyteArray a2) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_RuPay_1iIsExecFullOnline(JNIEnv *env, jclass cls, jbyteArray a1, jint a2) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_RuPay_1iInitPRMacqKeyFile(JNIEnv *env, jclass cls) { return store_clear(env, &prmacq_keys); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_RuPay_1iAddPRMacqKey(JNIEnv *env, jclass cls, jobject a1, jint a2) { return store_add(env, &prmacq_keys, a1, prmacq_key); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_RuPay_1iDelPRMacqKey(JNIEnv *env, jclass cls, jobject a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_RuPay_1iGetPRMacqKeyNum(JNIEnv *env, jclass cls) { return prmacq_keys.n; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_RuPay_1iGetPRMacqKeyByIndex(JNIEnv *env, jclass cls, jobject a1, jint a2) { return store_get(env, &prmacq_keys, a1, a2); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_RuPay_1iInitServiceFile(JNIEnv *env, jclass cls) { return store_clear(env, &services); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_RuPay_1iAddService(JNIEnv *env, jclass cls, jobject a1, jint a2) { return store_add(env, &services, a1, service_key); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_RuPay_1iDelService(JNIEnv *env, jclass cls, jbyteArray a1, jint a2) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_RuPay_1iGetServiceNum(JNIEnv *env, jclass cls) { return services.n; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_RuPay_1iGetServiceByIndex(JNIEnv *env, jclass cls, jobject a1, jint a2) { return store_get(env, &services, a1, a2); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_SetKernelLogSwitch(JNIEnv *env, jclass cls, jint a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1CAPK(JNIEnv *env, jclass cls, jbyteArray a1, jintArray a2) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1AddCAPK(JNIEnv *env, jclass cls, jobject a1, jint a2) { return store_add(env, &capks, a1, capk_key); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1DelCAPK(JNIEnv *env, jclass cls, jbyteArray a1, jint a2) { return store_del_prefix(env, &capks, "szRID_b_9F06", NULL, a1, a2); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1GetCAPK(JNIEnv *env, jclass cls, jbyteArray a1, jbyteArray a2, jobject a3, jintArray a4) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1GetCAPKByIndex(JNIEnv *env, jclass cls, jobject a1, jint a2) { return store_get(env, &capks, a1, a2); }
JNIEXPORT void JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1GetCAPKNum___3I(JNIEnv *env, jclass cls, jintArray a1) { }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1GetCAPKNum__(JNIEnv *env, jclass cls) { return capks.n; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Init_1CAPK(JNIEnv *env, jclass cls) { return store_clear(env, &capks); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1AID(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Ex_1TLV_1Count(JNIEnv *env, jclass cls, jbyteArray a1, jint a2, jintArray a3) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Ex_1TLV_1Unpack_1Data(JNIEnv *env, jclass cls, jobjectArray a1, jbyteArray a2, jint a3, jintArray a4) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Ex_1TLV_1IsDuplicates(JNIEnv *env, jclass cls, jobjectArray a1, jint a2, jbyteArray a3) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Ex_1TLV_1GetDataFromTlv(JNIEnv *env, jclass cls, jobjectArray a1, jint a2, jbyteArray a3, jbyteArray a4, jintArray a5, jintArray a6) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Ex_1TLV_1GetTagOff(JNIEnv *env, jclass cls, jbyteArray a1, jbyteArray a2, jint a3, jintArray a4, jintArray a5) { return 0; }
/* Every caller passes (tag, TLV buffer, buffer length, out, outLen), whatever the declared names
 * say. A BER-TLV search of the buffer's top level: the value of the first matching tag goes to
 * out and its length to outLen[0], and 0 is returned; -1 when the tag is absent, -2 when the
 * buffer is not well-formed TLV or the value does not fit in out. */
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Ex_1TLV_1GetDataByTag(JNIEnv *env, jclass cls, jbyteArray a1, jbyteArray a2, jint a3, jbyteArray a4, jintArray a5)
{
    if (a1 == NULL || a2 == NULL || a4 == NULL || a5 == NULL) return -2;
    jint tagLen = (*env)->GetArrayLength(env, a1), len = (*env)->GetArrayLength(env, a2), ret = -1, pos = 0;
    if (a3 < len) len = a3;
    jbyte *tag = (*env)->GetByteArrayElements(env, a1, NULL);
    jbyte *buf = (*env)->GetByteArrayElements(env, a2, NULL);
    while (pos < len) {
        jint start = pos, tagEnd, valueLen;
        if ((buf[pos++] & 0x1F) == 0x1F) {
            while (pos < len && (buf[pos++] & 0x80)) { }
        }
        tagEnd = pos;
        if (pos >= len) { ret = -2; break; }
        valueLen = buf[pos++] & 0xFF;
        if (valueLen & 0x80) {
            jint n = valueLen & 0x7F;
            if (n < 1 || n > 3 || pos + n > len) { ret = -2; break; }
            for (valueLen = 0; n > 0; n--) valueLen = valueLen << 8 | (buf[pos++] & 0xFF);
        }
        if (pos + valueLen > len) { ret = -2; break; }
        if (tagEnd - start == tagLen && memcmp(buf + start, tag, tagLen) == 0) {
            if (valueLen > (*env)->GetArrayLength(env, a4)) { ret = -2; break; }
            (*env)->SetByteArrayRegion(env, a4, 0, valueLen, buf + pos);
            (*env)->SetIntArrayRegion(env, a5, 0, 1, &valueLen);
            ret = 0;
            break;
        }
        pos += valueLen;
    }
    (*env)->ReleaseByteArrayElements(env, a2, buf, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, a1, tag, JNI_ABORT);
    return ret;
}
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Ex_1TLV_1Pack_1Data(JNIEnv *env, jclass cls, jbyteArray a1, jbyteArray a2, jbyteArray a3, jint a4, jintArray a5) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Ex_1TLV_1Parse_1Tag(JNIEnv *env, jclass cls, jbyteArray a1, jbyteArray a2) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Ex_1TLV_1GetDataByTagandTmplt(JNIEnv *env, jclass cls, jbyteArray a1, jbyteArray a2, jbyteArray a3, jint a4, jbyteArray a5, jintArray a6) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_PackEmvData(JNIEnv *env, jclass cls, jbyteArray a1, jbyteArray a2, jint a3, jintArray a4) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_GetEmvData(JNIEnv *env, jclass cls, jbyteArray a1, jbyteArray a2, jintArray a3) { return -1; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Init_1TransLog(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Init_1CardBL(JNIEnv *env, jclass cls) { return store_clear(env, &card_bl); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Init_1CertBL(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1AddAIDOtherParam(JNIEnv *env, jclass cls, jobject a1, jint a2) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1GetAidOtherParam(JNIEnv *env, jclass cls, jobject a1, jint a2) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Init_1AIDOther(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1AddCardBL(JNIEnv *env, jclass cls, jobject a1, jint a2) { return store_add(env, &card_bl, a1, NULL); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1FindCardBL(JNIEnv *env, jclass cls, jobject a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1GetCardBLnum(JNIEnv *env, jclass cls) { return card_bl.n; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1GetCardBLbyIndex(JNIEnv *env, jclass cls, jobject a1, jint a2) { return store_get(env, &card_bl, a1, a2); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1DelCardBL(JNIEnv *env, jclass cls, jobject a1) { return store_del(env, &card_bl, a1); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1AddCertBL(JNIEnv *env, jclass cls, jobject a1, jint a2) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1FindCertBL(JNIEnv *env, jclass cls, jobject a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1DelCertBL(JNIEnv *env, jclass cls, jobject a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1GetdrlNums(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1Qpboc_1set(JNIEnv *env, jclass cls, jobject a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1End(JNIEnv *env, jclass cls) { return 0; }
/* After the online request: approved when the online result nOnlineRes is 0, declined otherwise. */
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1Final(JNIEnv *env, jclass cls, jobject a1)
{
    jclass c = (*env)->GetObjectClass(env, a1);
    set_emv_ret(env, a1, (*env)->GetIntField(env, a1, (*env)->GetFieldID(env, c, "nOnlineRes", "I")) == 0 ? 0 : -1);
    return 0;
}
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1GetAIDNum__(JNIEnv *env, jclass cls) { return aids.n; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1Rffail_1Trans(JNIEnv *env, jclass cls, jobject a1, jint a2) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Init_1CardBLMac(JNIEnv *env, jclass cls) { return store_clear(env, &card_bl_mac); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1AddCardBLMac(JNIEnv *env, jclass cls, jobject a1, jint a2) { return store_add(env, &card_bl_mac, a1, NULL); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1DelCardBLMac(JNIEnv *env, jclass cls, jobject a1) { return store_del(env, &card_bl_mac, a1); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1GetCardBLMacNum(JNIEnv *env, jclass cls) { return card_bl_mac.n; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Init_1CardBLHash(JNIEnv *env, jclass cls) { return store_clear(env, &card_bl_hash); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1AddCardBLHash(JNIEnv *env, jclass cls, jobject a1, jint a2) { return store_add(env, &card_bl_hash, a1, NULL); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1DelCardBLHash(JNIEnv *env, jclass cls, jobject a1) { return store_del(env, &card_bl_hash, a1); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_EMV_1GetCardBLHashnum(JNIEnv *env, jclass cls) { return card_bl_hash.n; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassEmv_Emv_1ISErrCode(JNIEnv *env, jclass cls, jint a1) { return 0; }

/* NativeClassPub */
JNIEXPORT void JNICALL Java_com_dorvafen_emv_NativeClassPub_set_1app_1path(JNIEnv *env, jclass cls, jbyteArray a1) { }

/* NativeClassMfd */
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassMfd_mfs_1security_1init(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassMfd_mfs_1save_1plaintext_1key(JNIEnv *env, jclass cls, jint a1, jint a2, jint a3, jbyteArray a4, jbyteArray a5, jbyteArray a6, jbyteArray a7) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassMfd_mfs_1save_1encrypted_1key(JNIEnv *env, jclass cls, jint a1, jint a2, jint a3, jbyteArray a4, jbyteArray a5, jbyteArray a6) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassMfd_mfs_1setkeylen(JNIEnv *env, jclass cls, jint a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassMfd_mfs_1set_13des(JNIEnv *env, jclass cls, jbyteArray a1, jbyteArray a2, jint a3, jbyteArray a4, jint a5) { return tdes(env, 2, a1, a2, a3, a4, a5); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassMfd_mfs_1set_1key(JNIEnv *env, jclass cls, jint a1, jint a2, jbyteArray a3) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassMfd_mfs_1get_13des(JNIEnv *env, jclass cls, jbyteArray a1, jbyteArray a2, jint a3, jbyteArray a4, jint a5) { return tdes(env, 1, a1, a2, a3, a4, a5); }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassMfd_mfs_1get_1des(JNIEnv *env, jclass cls, jint a1, jint a2, jint a3, jbyteArray a4, jbyteArray a5) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassMfd_mfs_1runs_1des(JNIEnv *env, jclass cls, jint a1, jint a2, jbyteArray a3, jbyteArray a4, jint a5, jbyteArray a6, jint a7) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassMfd_mfs_1get_1key(JNIEnv *env, jclass cls, jint a1, jint a2, jbyteArray a3) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassMfd_mfs_1get_1mac(JNIEnv *env, jclass cls, jint a1, jint a2, jint a3, jbyteArray a4, jint a5, jbyteArray a6, jbyteArray a7) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassMfd_mfs_1run_1des(JNIEnv *env, jclass cls, jint a1, jint a2, jbyteArray a3, jbyteArray a4, jint a5, jint a6, jint a7) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassMfd_mfs_1security_1close(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassMfd_mfs_1set_1security_1status(JNIEnv *env, jclass cls, jint a1) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassMfd_mfs_1clear_1pci_1key(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassMfd_mfs_1delete_1key(JNIEnv *env, jclass cls, jint a1, jint a2) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassMfd_mfs_1rsa_1decrypt(JNIEnv *env, jclass cls, jbyteArray a1, jbyteArray a2, jint a3, jbyteArray a4) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassMfd_mfs_1get_1online_1pin(JNIEnv *env, jclass cls, jbyteArray a1, jint a2, jint a3, jint a4, jint a5, jbyteArray a6, jbyteArray a7, jbyteArray a8) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassMfd_flm_1rsa_1decrypt(JNIEnv *env, jclass cls, jbyteArray a1, jbyteArray a2, jint a3, jbyteArray a4) { return 0; }

/* NativeClassJbig */
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassJbig_encode(JNIEnv *env, jclass cls, jbyteArray a1, jint a2, jint a3, jint a4, jbyteArray a5) { return 0; }
JNIEXPORT jint JNICALL Java_com_dorvafen_emv_NativeClassJbig_decode(JNIEnv *env, jclass cls, jbyteArray a1, jint a2, jbyteArray a3) { return 0; }
