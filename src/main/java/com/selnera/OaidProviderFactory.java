/*
 * Chooses OAID providers and caches them in static fields. The primary provider is picked by
 * device manufacturer, and the fallback provider is a GoogleOaidProvider. Each getter builds its
 * provider on the first call and returns that same instance afterwards, so any Context passed
 * later is ignored. When no brand matches, isSupported is false, or construction throws, a
 * NoopOaidProvider is cached instead, so the getters never return null.
 */
package com.selnera;

import android.content.Context;

public class OaidProviderFactory {
    private static OaidProvider primaryProvider;
    private static OaidProvider fallbackProvider;

    public static OaidProvider getPrimaryProvider(Context context) {
        if (primaryProvider != null) {
            return primaryProvider;
        }
        primaryProvider = createPrimaryProvider(context);
        return primaryProvider;
    }

    public static OaidProvider getFallbackProvider(Context context) {
        if (fallbackProvider != null) {
            return fallbackProvider;
        }
        fallbackProvider = createFallbackProvider(context);
        return fallbackProvider;
    }

    private static OaidProvider createPrimaryProvider(Context context) {
        try {
            OaidProvider result = null;
            // Brands are tested in this order and the first match decides. Honor shares Huawei's
            // reader, OnePlus shares Oppo's, Redmi and Black Shark share Xiaomi's, and Motorola
            // shares Lenovo's.
            if (RomDetector.isHuawei() || RomDetector.isHonor()) {
                result = new HuaweiOaidProvider(context);
            } else if (RomDetector.isOppo() || RomDetector.isOnePlus()) {
                result = new OppoOaidProvider(context);
            } else if (RomDetector.isSamsung()) {
                result = new SamsungOaidProvider(context);
            } else if (RomDetector.isVivo()) {
                result = new VivoOaidProvider(context);
            } else if (RomDetector.isXiaomi() || RomDetector.isRedmi() || RomDetector.isBlackShark()) {
                result = new XiaomiOaidProvider(context);
            } else if (RomDetector.isMeizu()) {
                result = new MeizuOaidReader(context);
            } else if (RomDetector.isNubia()) {
                result = new NubiaOaidProvider(context);
            } else if (RomDetector.isLenovo() || RomDetector.isMotorola()) {
                result = new LenovoOaidProvider(context);
            } else if (RomDetector.isAsus()) {
                result = new AsusOaidProvider(context);
            }
            // A matched brand whose provider reports itself unsupported does not fall through to
            // other brands; it yields the no-op provider.
            if (result != null && result.isSupported()) {
                return result;
            }
            return new NoopOaidProvider();
        } catch (Throwable th) {
            Logger.logError(th);
            return new NoopOaidProvider();
        }
    }

    private static OaidProvider createFallbackProvider(Context context) {
        try {
            // Unlike the primary provider, the fallback is chosen with no brand check at all.
            GoogleOaidProvider googleOaidProvider = new GoogleOaidProvider(context);
            if (googleOaidProvider.isSupported()) {
                return googleOaidProvider;
            }
            return new NoopOaidProvider();
        } catch (Throwable th) {
            Logger.logError(th);
            return new NoopOaidProvider();
        }
    }
}
