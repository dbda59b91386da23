/*
 * Single access point that starts the Muses SDK from an Application and passes host-supplied
 * identity and reporting sources to MusesInfoHolder. init binds the application to the core-file,
 * context, preference, model and plugin singletons. setCallback or setLegacyCallback installs the
 * info source, and setReporter installs the reporting source. The context comes from QyContext and
 * the fingerprint from FingerprintManager for that context.
 */
package f.h.musessdk;

import android.app.Application;
import android.content.Context;

import com.iqiyi.muses.base.MusesContextHolder;
import com.iqiyi.muses.base.MusesInfoHolder;
import com.iqiyi.muses.base.MusesInfoSource;
import com.iqiyi.muses.base.MusesInfoSource2;
import com.iqiyi.muses.base.provider.ProviderInfo;
import com.iqiyi.muses.corefile.CoreFile;

import com.velreren.security.fingerprint.FingerprintManager;

import muses.app.storage.AppContextHolder;
import muses.app.storage.PrefsFactory;
import muses.manager.HighLevelModelManager;
import muses.manager.PluginInitializer;

import org.velreren.context.QyContext;

/**
 * Muses 开放接口类
 */

public class MusesManager {
    private static MusesManager mInstance;

    public interface IdSupplier2 {
        String getId();
    }

    private IdSupplier2 idSupplier;

    private MusesManager() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still build a single instance.
     */
    public static synchronized MusesManager getInstance() {
        if (mInstance == null) {
            mInstance = new MusesManager();
        }
        return mInstance;
    }

    public Context getContext() {
        return QyContext.getAppContext();
    }
    
    public String getFingerprint() {
        return FingerprintManager.getInstance().getDfp(getInstance().getContext());
    }

    public String getSupplierId() {
        // Empty string, not null, when no supplier is set.
        return idSupplier != null ? idSupplier.getId() : "";
    }

    /**
     * Binds the application in this order: core files, then context holders and preferences, then
     * the high-level model load and plugin setup.
     */
    public void init(Application application) {
        CoreFile.INSTANCE.init(application);
        MusesContextHolder.INSTANCE.bindContext(application.getApplicationContext());
        AppContextHolder.INSTANCE.setContext(application);
        PrefsFactory.INSTANCE.setContext(application);
        HighLevelModelManager.INSTANCE.loadHighLevelModel();
        PluginInitializer.INSTANCE.init(application);
    }

    public void setCallback(final MusesInfoSource info) {
        MusesInfoHolder.INSTANCE.setInfoDelegate(info);
    }

    @Deprecated
    public void setLegacyCallback(final ProviderInfo info) {
        // Wraps the legacy ProviderInfo in a MusesInfoSource whose getters call info on each
        // request, so they return whatever info returns at that time.
        setCallback(new MusesInfoSource() {
            @Override
            public String getAppId() {
                return info.getAppId();
            }

            @Override
            public String getDeviceId() {
                return info.getDeviceId();
            }

            @Override
            public String getUserId() {
                return info.getUserId();
            }
        });
    }

    /**
     * Stored through a separate setter from the info source, so setting one leaves the other in
     * place.
     */
    public void setReporter(MusesInfoSource2 reporter) {
        MusesInfoHolder.INSTANCE.setSourceDelegate(reporter);
    }
}
