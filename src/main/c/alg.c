/*
 * libAlg: heart rate algorithms behind two Java classes.
 *
 * org.HeartRate.Alg.GetHR(double[] sig, double fps)
 *   sig is the raw brightness of each camera preview frame (fingertip on the lit lens), fps the
 *   number of samples per second. The slow trend is removed, the pulse band is kept, and the beat
 *   period is the strongest autocorrelation peak between 35 and 200 beats per minute.
 *   Returns beats per minute, or -1 when there is no clear rhythm.
 *
 * com.bralenix.audio.HRAlg
 *   Prepare(long ts, int fs)  start time (ms) of the samples and their sample rate (Hz).
 *   GetHR(double[] d)         heart sound samples starting at ts; the beat period comes from the
 *                             autocorrelation of the sound's envelope (S1 and S2 together repeat
 *                             once per beat). Returns beats per minute, or -1.
 *   GetPeakArray()            times (ms, ts + offset) of the beats found by the last GetHR.
 *   The state is kept in static variables: one recorder at a time.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define MIN_BPM 35.0
#define MAX_BPM 200.0

/* Centred moving average over w samples (w odd); the window shrinks at the edges. */
static void moving_avg(const double *x, double *y, int n, int w)
{
    int h = w / 2;
    int i;
    double *sum = (double *) malloc((n + 1) * sizeof(double));
    if (sum == NULL) {
        for (i = 0; i < n; i++) y[i] = x[i];
        return;
    }
    sum[0] = 0;
    for (i = 0; i < n; i++) sum[i + 1] = sum[i] + x[i];
    for (i = 0; i < n; i++) {
        int a = i - h < 0 ? 0 : i - h;
        int b = i + h + 1 > n ? n : i + h + 1;
        y[i] = (sum[b] - sum[a]) / (b - a);
    }
    free(sum);
}

/* Normalised autocorrelation of x at one lag, over the overlapping part. */
static double norm_acf(const double *x, int n, int lag)
{
    double sxy = 0, sxx = 0, syy = 0;
    int i;
    for (i = 0; i + lag < n; i++) {
        sxy += x[i] * x[i + lag];
        sxx += x[i] * x[i];
        syy += x[i + lag] * x[i + lag];
    }
    if (sxx <= 0 || syy <= 0) return 0;
    return sxy / sqrt(sxx * syy);
}

/*
 * Beat period of x in samples (fractional), searched between minLag and maxLag.
 * The first local maximum of the autocorrelation that reaches 80 % of the highest one is taken,
 * so a multiple of the period is not chosen. *strength gets its autocorrelation value.
 * Returns -1 if there is no local maximum in the range.
 */
static double find_period(const double *x, int n, int minLag, int maxLag, double *strength)
{
    int lo = minLag - 1, hi = maxLag + 1;
    int l, best = -1;
    double rmax = -2, d, den;
    double *r;

    *strength = 0;
    if (lo < 1) lo = 1;
    if (hi > n - 2) hi = n - 2;
    if (hi - lo < 2) return -1;
    r = (double *) malloc((hi + 1) * sizeof(double));
    if (r == NULL) return -1;
    for (l = lo; l <= hi; l++) r[l] = norm_acf(x, n, l);

    /* peaks are compared by r * (n - lag) / n, which favours the shorter of two similar ones */
    for (l = lo + 1; l < hi; l++) {
        if (l < minLag || l > maxLag) continue;
        if (r[l] >= r[l - 1] && r[l] >= r[l + 1] && r[l] * (n - l) / n > rmax) rmax = r[l] * (n - l) / n;
    }
    if (rmax <= -2) {
        free(r);
        return -1;
    }
    for (l = lo + 1; l < hi; l++) {
        if (l < minLag || l > maxLag) continue;
        if (r[l] >= r[l - 1] && r[l] >= r[l + 1] && r[l] * (n - l) / n >= 0.8 * rmax) {
            best = l;
            break;
        }
    }
    /* parabolic interpolation between the neighbouring lags */
    d = 0;
    den = r[best - 1] - 2 * r[best] + r[best + 1];
    if (den < 0) {
        d = 0.5 * (r[best - 1] - r[best + 1]) / den;
        if (d > 0.5) d = 0.5;
        if (d < -0.5) d = -0.5;
    }
    *strength = r[best];
    free(r);
    return best + d;
}

/* ---------------------------------------------------------------- camera (org.HeartRate.Alg) */

static int camera_hr(const double *sig, int n, double fps)
{
    int i, w, minLag, maxLag, result = -1;
    double *trend, *x, *y;
    double energy = 0, period, strength, bpm;

    if (n < 3 || !(fps > 5 && fps < 500)) return -1;
    trend = (double *) malloc(n * sizeof(double));
    x = (double *) malloc(n * sizeof(double));
    y = (double *) malloc(n * sizeof(double));
    if (trend == NULL || x == NULL || y == NULL) goto done;

    /* remove the slow trend: a moving average over about one second */
    w = ((int) (fps + 0.5)) | 1;
    moving_avg(sig, trend, n, w);
    for (i = 0; i < n; i++) x[i] = sig[i] - trend[i];

    /* smooth away what lies above the pulse band: two passes of a ~0.1 s moving average */
    w = ((int) (fps / 10 + 0.5)) | 1;
    moving_avg(x, y, n, w);
    moving_avg(y, x, n, w);

    for (i = 0; i < n; i++) energy += x[i] * x[i];
    if (energy / n < 1e-6) goto done; /* flat signal */

    minLag = (int) floor(60.0 * fps / MAX_BPM);
    maxLag = (int) ceil(60.0 * fps / MIN_BPM);
    if (maxLag > n / 2) maxLag = n / 2;
    if (minLag < 2) minLag = 2;
    if (maxLag - minLag < 2) goto done;

    period = find_period(x, n, minLag, maxLag, &strength);
    if (period <= 0 || strength < 0.5) goto done;
    bpm = 60.0 * fps / period;
    if (bpm >= MIN_BPM && bpm <= MAX_BPM) result = (int) (bpm + 0.5);
done:
    free(trend);
    free(x);
    free(y);
    return result;
}

JNIEXPORT jint JNICALL Java_org_HeartRate_Alg_GetHR(JNIEnv *env, jobject obj, jdoubleArray sig, jdouble fps)
{
    jint n, result;
    double *buf;
    (void) obj;
    if (sig == NULL) return -1;
    n = (*env)->GetArrayLength(env, sig);
    if (n < 3) return -1;
    buf = (double *) malloc(n * sizeof(double));
    if (buf == NULL) return -1;
    (*env)->GetDoubleArrayRegion(env, sig, 0, n, buf);
    result = camera_hr(buf, n, fps);
    free(buf);
    return result;
}

/* ------------------------------------------------------------ heart sound (com.bralenix.audio.HRAlg) */

static jlong snd_ts = 0;
static int snd_fs = 8000;
static jlong *snd_peaks = NULL;
static int snd_npeaks = 0;

static int sound_hr(const double *d, int n)
{
    int fs = snd_fs;
    int decim = (fs + 50) / 100;  /* envelope at about 100 samples per second */
    int ne, i, j, w, minLag, maxLag, result = -1;
    double rate, hp = 0, lp = 0, prev = 0, a, energy = 0, period, strength, bpm, top, thr;
    double *env = NULL, *sm = NULL, *trend = NULL;
    int *cand = NULL, *taken = NULL;
    int ncand = 0, ntaken = 0, gap, good;

    snd_npeaks = 0;
    if (decim < 1) decim = 1;
    rate = (double) fs / decim;
    ne = n / decim;
    if (n < 2 * fs || ne < 20) return -1;
    env = (double *) malloc(ne * sizeof(double));
    sm = (double *) malloc(ne * sizeof(double));
    trend = (double *) malloc(ne * sizeof(double));
    if (env == NULL || sm == NULL || trend == NULL) goto done;

    /* band of the heart sounds: first-order high-pass (~6 Hz) and low-pass (~250 Hz),
       then the mean absolute value per block */
    prev = d[0];
    a = 1 - exp(-2 * 3.14159265358979 * 250.0 / fs);
    for (j = 0; j < ne; j++) {
        double s = 0;
        for (i = j * decim; i < (j + 1) * decim; i++) {
            hp = 0.995 * (hp + d[i] - prev);
            prev = d[i];
            lp += a * (hp - lp);
            s += fabs(lp);
        }
        env[j] = s / decim;
    }
    /* smooth over ~0.1 s and remove the slow level (2 s) */
    w = ((int) (rate * 0.1 + 0.5)) | 1;
    moving_avg(env, sm, ne, w);
    w = ((int) (rate * 2 + 0.5)) | 1;
    moving_avg(sm, trend, ne, w);
    for (j = 0; j < ne; j++) env[j] = sm[j] - trend[j];

    for (j = 0; j < ne; j++) energy += env[j] * env[j];
    if (energy / ne < 1e-12) goto done;

    minLag = (int) floor(60.0 * rate / MAX_BPM);
    maxLag = (int) ceil(60.0 * rate / MIN_BPM);
    if (maxLag > ne / 2) maxLag = ne / 2;
    if (maxLag - minLag < 2) goto done;
    period = find_period(env, ne, minLag, maxLag, &strength);
    if (period <= 0 || strength < 0.4) goto done;
    bpm = 60.0 * rate / period;
    if (bpm < MIN_BPM || bpm > MAX_BPM) goto done;

    /* beats: the highest envelope peaks at least 0.6 period apart (S1 is kept, S2 skipped) */
    cand = (int *) malloc(ne * sizeof(int));
    taken = (int *) malloc(ne * sizeof(int));
    if (cand == NULL || taken == NULL) goto done;
    top = 0;
    for (j = 0; j < ne; j++) if (env[j] > top) top = env[j];
    thr = 0.2 * top;
    for (j = 1; j < ne - 1; j++) {
        if (env[j] > thr && env[j] >= env[j - 1] && env[j] > env[j + 1]) cand[ncand++] = j;
    }
    gap = (int) (0.6 * period);
    for (;;) {
        int best = -1, k;
        for (i = 0; i < ncand; i++) {
            if (cand[i] >= 0 && (best < 0 || env[cand[i]] > env[cand[best]])) best = i;
        }
        if (best < 0) break;
        j = cand[best];
        taken[ntaken++] = j;
        for (i = 0; i < ncand; i++) {
            if (cand[i] >= 0 && abs(cand[i] - j) < gap) cand[i] = -1;
        }
        /* keep the list in time order */
        for (k = ntaken - 1; k > 0 && taken[k - 1] > taken[k]; k--) {
            int t = taken[k];
            taken[k] = taken[k - 1];
            taken[k - 1] = t;
        }
    }
    /* a rhythm only if at least half of the expected beat intervals match the period */
    good = 0;
    for (i = 1; i < ntaken; i++) {
        gap = taken[i] - taken[i - 1];
        if (gap > 0.75 * period && gap < 1.25 * period) good++;
    }
    if (good < 0.5 * (ne / period - 1)) goto done;
    result = (int) (bpm + 0.5);
    free(snd_peaks);
    snd_peaks = (jlong *) malloc((ntaken + 1) * sizeof(jlong));
    if (snd_peaks != NULL) {
        for (i = 0; i < ntaken; i++) {
            snd_peaks[i] = snd_ts + (jlong) ((taken[i] * (double) decim + decim / 2.0) * 1000.0 / fs);
        }
        snd_npeaks = ntaken;
    }
done:
    free(env);
    free(sm);
    free(trend);
    free(cand);
    free(taken);
    return result;
}

JNIEXPORT void JNICALL Java_com_bralenix_audio_HRAlg_Prepare(JNIEnv *env, jobject obj, jlong ts, jint fs)
{
    (void) env;
    (void) obj;
    snd_ts = ts;
    snd_fs = fs > 0 ? fs : 8000;
    snd_npeaks = 0;
}

JNIEXPORT jint JNICALL Java_com_bralenix_audio_HRAlg_GetHR(JNIEnv *env, jobject obj, jdoubleArray d)
{
    jint n, result;
    double *buf;
    (void) obj;
    snd_npeaks = 0;
    if (d == NULL) return -1;
    n = (*env)->GetArrayLength(env, d);
    if (n < 1) return -1;
    buf = (double *) malloc(n * sizeof(double));
    if (buf == NULL) return -1;
    (*env)->GetDoubleArrayRegion(env, d, 0, n, buf);
    result = sound_hr(buf, n);
    free(buf);
    return result;
}

JNIEXPORT jlongArray JNICALL Java_com_bralenix_audio_HRAlg_GetPeakArray(JNIEnv *env, jobject obj)
{
    jlongArray arr;
    (void) obj;
    arr = (*env)->NewLongArray(env, snd_npeaks);
    if (arr != NULL && snd_npeaks > 0) {
        (*env)->SetLongArrayRegion(env, arr, 0, snd_npeaks, snd_peaks);
    }
    return arr;
}
