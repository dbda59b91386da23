package org.velreren.android.pingback.contract;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackConfig;
import org.velreren.android.pingback.PingbackConfig2;
import org.velreren.android.pingback.PingbackConfigRegistry;
import org.velreren.android.pingback.PingbackPool;
import org.velreren.android.pingback.exception.PingbackException;
import org.velreren.android.pingback.internal.log.FeatureFlags;

/**
 * 定义了pingback发送的统一规则，比如API接口的拼装，参数的拼装等<br>
 * Defines a set of rules to pingback sending, such as the assembly of the API interface, parameter assembly, etc.
 */
public abstract class PingbackContract implements PingbackPool<Pingback>{

	/**
	 * Created lazily by the first addParam or addParams that has something to add. reset() empties
	 * the map but keeps it.
	 */
	protected Map<String, String> extras = null;

	/**
	 * Set on the first getParams() call and cleared only by reset(). Fields changed after that
	 * call do not change the joined string.
	 */
	private String cachedParams = null;

	/**
	 * 小于等于0视为无优先级<br>
	 * levels not above zero are not applied
	 */
	protected int level = -1;

	protected boolean enabled = true;

	protected boolean sync = true;

	protected boolean realtime = false;

	protected boolean compress = false;

	protected long timestamp = -1;

	protected boolean secure = false;

	protected boolean cacheable = false;

	protected boolean offline = false;

	protected String subtype = null;

	/**
	 * 是否将URL中的http替换为https
	 */
	protected boolean useHttps = false;

	protected String queueKey = null;

	/**
	 * Every contract instance calls PingbackConfig2.ensureInitialized() before any of its fields
	 * are used.
	 */
	protected PingbackContract() {
		PingbackConfig2.ensureInitialized();
	}

	/**
	 * Null parts become empty but keep their separator. For example, {"20", null, "b"} gives
	 * "20||||b". A null or empty array gives "".
	 */
	private String joinParams() {
		String[] params = getParamParts();
		if (params != null && params.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < params.length; ++i) {
				if (params[i] != null) {
					sb.append(params[i]);
				}
				if (i < params.length - 1) {
					sb.append("||");
				}
			}
			return sb.toString();
		}

		return "";
	}

	/**
	 * Extras are applied last, after the fixed attributes and after fillPingback, so subclass
	 * fields are added first.
	 */
	@Override
	public final Pingback buildPingback(String data) {
		String url = getBaseUrl();
		if (useHttps) {
			url = url.replaceFirst("http://", "https://");
		}
		Pingback p = Pingback.create().setUrl(url).setData(data);

		if (!this.enabled) {
			p.disable();
		}
		if (this.sync) {
			p.useSync();
		} else {
			p.useAsync();
		}

		if (this.compress) {
			p.enableCompress();
		}

		// The default -1 and the subclasses' 0 are both skipped here, so the pingback keeps its
		// own level.
		if (this.level > 0) {
			p.setLevel(this.level);
		}

		// A timestamp of 0 or less is never passed on.
		if (this.timestamp > 0) {
			p.setTimestamp(this.timestamp);
		}

		p.setRealtime(this.realtime);
		p.setSecure(this.secure);
		p.setCacheable(this.cacheable);
		p.setSignature(getParams());
		p.setTypeName(getTypeName());
		p.setSubtype(subtype);
		p.setOffline(this.offline);

		applyExtras(p);
		return p;
	}

	/**
	 * Adds an extra parameter; empty keys are ignored and null values are stored as empty strings.
	 */
	public <T extends PingbackContract> T addParam(String key, String value) {
		if (TextUtils.isEmpty(key)) {
			return (T) this;
		}

		if (extras == null) {
			extras = new HashMap<String, String>(10);
		}

		if (value == null) {
			value = "";
		}

		extras.put(key, value);
		return (T) this;
	}

	/**
	 * A null or empty map is a no-op and does not allocate. Empty keys are skipped and null values
	 * become "". Other value types throw PingbackException in debug builds and are skipped
	 * otherwise.
	 */
	public <T extends PingbackContract> T addParams(Map<String, String> param) {
		if (param != null && !param.isEmpty()) {
			if (extras == null) {
				extras = new HashMap<String, String>(param.size());
			}
			for (Map.Entry<String, String> entry : param.entrySet()) {
				String key = entry.getKey();
				if (TextUtils.isEmpty(key)) {
					continue;
				}

				String value = "";
				Object val = entry.getValue();
				if (val instanceof String) {
					value = (String) val;
				} else if (val != null) {
					if (FeatureFlags.isDebug()) {
						throw new PingbackException("Expecting String value, found: " + val.getClass().getCanonicalName());
					} else {
						continue;
					}
				}

				extras.put(key, value);
			}
		}
		return (T) this;
	}

	/**
	 * 用于取得拼装的参数， <b>本方法为非线程安全方法</b>
	 * Joins the parameters of {@link #getParamParts()}, <b>NOTE THIS IS NOT THREAD-SAFE</b>
	 * @return the parameters of this pingback
	 */
	public final String getParams() {
		if (cachedParams == null) {
			cachedParams = joinParams();
		}

		return cachedParams;
	}

	/**
	 * Sets the default configuration of current contract
	 */
	protected void setDefaults() {

	}

	/**
	 * Applies combined attributes and extras to current {@link Pingback} instance.
	 * The following attributes can be overwritten by this method:
	 * <b>{@link #extras}</b>
	 * @param pingback current pingback
	 */
	protected void applyExtras(Pingback pingback) {

		fillPingback(pingback);
		if (extras != null) {
			pingback.addParams(extras);
		}
	}

	/**
	 * Fills the common attributes into current {@link Pingback} instance.<br>
	 * 填充共有参数进当前pingback中
	 * @param pingback current pingback
	 */
	protected void fillPingback(Pingback pingback) {

	}

	/**
	 * Gets the base URL of current contract
	 * @return base URL of current contract
	 */
	protected abstract String getBaseUrl();

	/**
	 * Gets the type name of current pingback
	 * @return type name
	 */
	public abstract String getTypeName();

	/**
	 * Gets the parameters of current pingback
	 * @return parameters
	 */
	protected abstract String[] getParamParts();

	/**
	 * Restores the field defaults declared above. Subclasses call this first and then clear their
	 * own fields.
	 */
	protected void reset() {
		level = -1;
		timestamp = -1;
		sync = true;
		enabled = true;
		realtime = false;
		compress = false;
		secure = false;
		cacheable = false;
		offline = false;
		if (extras != null) {
			extras.clear();
		}
		cachedParams = null;
		subtype = null;
		useHttps = false;
		queueKey = null;
	}

	public final PingbackContract setSecure(boolean secure) {
		this.secure = secure;
		return this;
	}

	/**
	 * A missing queue key falls back to the default one and is stored on this contract. If no
	 * config is registered for the key, nothing is submitted and nothing is reported.
	 */
	public final void send() {
		if (queueKey == null) {
			queueKey = PingbackConfig2.getDefaultQueueKey();
		}
		PingbackConfig q = PingbackConfigRegistry.getConfig(queueKey);
		if (q != null) {
			q.submit(this);
		}
	}

	@Override
	public void recycle() {
		reset();
	}
}
