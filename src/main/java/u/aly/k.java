/*
 * Collects incoming q messages in messageCache and decides, call by call, whether to send now,
 * hand a serialized envelope to dataStore through b(), or wait. a(q) leads to trySend, which asks
 * shouldSend; a yes runs sendPending, which gives a y sender either a built envelope or, when
 * dataStore.h() holds, none, with this as its callback. buildEnvelope merges dataStore's stored
 * envelope with the cache, so every build reads that shared store. Inner class a keeps the report
 * settings that the int setters change and picks the ReportPolicy.g that shouldSend consults.
 */
package u.aly;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.ReportPolicy;

/**
 * 集中所有上报策略.接受用户参数,通知上报.
 */

public final class k implements com.umeng.analytics.onlineconfig.c, p, w{
    private Context context;
    private s messageCache = null;
    private com.umeng.analytics.h dataStore = null;
    private aa sessionTracker = null;
    private ak envelopeBuilder;
    private a policy = null;
    /**
     * exceedsThreshold needs strictly more than this, so 11 cached entries make trySend call b()
     * but 10 do not.
     */
    private int flushThreshold = 10;
    /**
     * -1 means no stored choice, so isEncrypted falls back to AnalyticsConfig.sEncrypt; otherwise
     * only 1 turns encryption on.
     */
    private int encryptMode;
    
    public k(Context context) {
        this.envelopeBuilder = new ak();
        this.context = context;
        messageCache = new s(context);
        sessionTracker = new aa(context);
        dataStore = com.umeng.analytics.h.a(context);
        envelopeBuilder.a(dataStore.d());
        // Must come after dataStore is set, because the inner constructor reads the stored type,
        // window and params from it.
        policy = new a();
        encryptMode = dataStore.d(-1);
    }

    /**
     * Holds policy type, two params and a window, and builds the matching ReportPolicy.g lazily;
     * getPolicy re-checks on every call whether the held instance may be kept.
     */
    public class a {
        /**
         * 3,600,000 × 24 × 15 = 1,296,000,000 ms, computed as long; MAX_WINDOW is 1,800,000 ms,
         * thirty minutes.
         */
        private final long EXPIRE_MS = 3600000L * 24 * 15;
        private final int MAX_WINDOW = 30*60000;
        private final int DEFAULT_WINDOW = 10000;
        private ReportPolicy.g currentPolicy;
        private int window, policyType, policyParam1, policyParam2;
        private boolean dirty = false;
        public a()
        {            
            policyType = dataStore.d();
            // Window comes from the stored value if positive, then AnalyticsConfig.sLatentWindow
            // if positive, else 10000; the first two pass through clampWindow.
            int win = dataStore.e();
            if (win > 0) {
                window = clampWindow(win);
            } else if (AnalyticsConfig.sLatentWindow>0){
                window = clampWindow(AnalyticsConfig.sLatentWindow);
            } else {
                window = DEFAULT_WINDOW;
            }
            // Needs at least two entries; they become the type and interval that createPolicy
            // receives.
            int[] allowTime = dataStore.c();
            policyParam1 = allowTime[0];
            policyParam2 = allowTime[1];
        }

        protected void refreshPolicy() {
            // Any positive type (only 1 to 3 via a(int)) selects ReportPolicy.a; a held instance
            // is kept only while it is that class and its a() returns true.
            if (policyType > 0) {
                if(!(currentPolicy instanceof ReportPolicy.a) || !currentPolicy.a()){
                    currentPolicy = new ReportPolicy.a(sessionTracker, envelopeBuilder);
                }
            } else {
                if (!(currentPolicy instanceof ReportPolicy.b) || !currentPolicy.a()) {
                    // When stale, ReportPolicy.b gets a delay derived from window and
                    // c.a(context), and a report is scheduled at once with that delay; otherwise
                    // the stored params choose the policy.
                    if (isStale()) {
                        String str = c.a(context);
                        int delay= com.umeng.analytics.b.a(window, str);
                        currentPolicy = new ReportPolicy.b(delay);
                        reportAfter(delay);
                    } else{
                        currentPolicy = createPolicy(policyParam1, policyParam2);
                    }
                }
            }
            dirty = false;
        }

        /**
         * Returns false whenever dataStore.h() or sessionTracker.f() is true; else compares time
         * since sessionTracker.o() with 15 days, e.g. 16 days gives 1,382,400,000 > 1,296,000,000,
         * so stale.
         */
        protected boolean isStale() {
            if (dataStore.h())
                return false;
            if (sessionTracker.f())
                return false;
            long l = System.currentTimeMillis() - sessionTracker.o();
            // 超过 15 天视为过期
            return l > EXPIRE_MS;
        }

        public ReportPolicy.g getPolicy() {
            refreshPolicy();
            return currentPolicy;
        }

        private ReportPolicy.g createPolicy(int type, int interval) {
            ReportPolicy.g result;
            // Types 2, 3 and any unlisted value fall to ReportPolicy.c, as 1 does; interval
            // matters only for type 6.
            switch (type) {
                case 0:
                    result = new ReportPolicy.g();
                    break;
                case 1:
                    result = new ReportPolicy.c();
                    break;
                case 4:
                    result = new ReportPolicy.f(sessionTracker);
                    break;
                case 5:
                    result = new ReportPolicy.h(context);
                    break;
                case 6:
                    result = new ReportPolicy.d(sessionTracker, interval);
                    break;
                default:
                    result = new ReportPolicy.c();
                    break;
            }
            return result;
        }
        protected void markDirty() {
            dirty = true;
        }

        public void setWindow(int win){
            window = clampWindow(win);
            markDirty();
        }

        public void setPolicyType(int snd){
            policyType = snd;
            markDirty();
        }

        public void setPolicyParams(int snd, int wm){
            policyParam1 = snd;
            policyParam2 = wm;
            markDirty();
        }

        /**
         * Only an upper cap: 2,000,000 becomes 1,800,000 while 5,000 stays; callers here pass only
         * positive values.
         */
        private int clampWindow(int w) {
            if (w > MAX_WINDOW){
                w = MAX_WINDOW;
            }
            return w;
        }
    }

    /**
     * Send check, also re-run by the callback scheduleReport registers; when bq.l(context) is
     * false nothing is sent and a note is logged only if br.a is set.
     */
    @Override
    public void a() {
        // Trigger a sending check
        if (bq.l(context)){
            sendPending();
        }else if(br.a){
            br.c("MobclickAgent","network is unavailable");
        }
    }

    @Override
    public void a(q message) {
        // A null message is not cached but still runs trySend with false, because null instanceof
        // bl is false.
        if(message!=null){
            messageCache.a(message);
        }
        boolean shouldFlush = message instanceof bl;
        trySend(shouldFlush);
    }

    @Override
    public void b(q message) {
        // Caches without any send check and, unlike a(q), without a null filter.
        messageCache.a(message);
    }

    @Override
    public void b() {
            // Acts only when the cache is non-empty; a null envelope serializes to null and stores
            // nothing, and an OutOfMemoryError calls dataStore.g().
            if(messageCache.b()>0){
                try{
                    bn en = buildEnvelope();
                    byte[] data = serialize(en);
                    if (data != null) {
                        dataStore.a(data);
                    }
                } catch (Throwable t) {
                    if (t instanceof OutOfMemoryError) {
                        dataStore.g();
                    }
                    t.printStackTrace();
                }
            }
    }

    @Override
    public void c() {
        bn envelope = buildEnvelope();
        sendEnvelope(envelope);
    }
    
    private void trySend(boolean shouldSend) {
        // Read before deciding, so a session start both adds an am entry and makes shouldSend
        // return true once bq.l passes.
        boolean isSessionStart = sessionTracker.f();
        if (isSessionStart) {
            messageCache.a(new am(sessionTracker.n()));
        }
        // Without a send, a session start or more than flushThreshold cached entries still hand
        // the batch to b().
        if (shouldSend(shouldSend)) {
            sendPending();
        } else if (isSessionStart || exceedsThreshold()) {
            b();
        }
    }

    private void scheduleReport(int delay) {
        int interval = (int) (System.currentTimeMillis() - sessionTracker.o());
        // With exactly two args buildEnvelope adds a bd entry of delay in seconds and this elapsed
        // interval, e.g. delay 5000 gives 5.
        bn envelope = buildEnvelope(new int[]{delay, interval});
        sendEnvelope(envelope);
        // After storing, a callback that re-runs a() is passed to f.a with the same delay.
        com.umeng.analytics.f.a(new com.umeng.analytics.g() {
            @Override
            public void a() {
                k.this.a();
            }
        }, delay);
    }

    private void sendEnvelope(bn evlp) {
        if (evlp == null)return;
        
        d deviceInfo = d.a(context);
        // deviceInfo.a() runs before its b() value is attached and d() after storing; the early
        // returns skip d().
        deviceInfo.a();
        evlp.a(deviceInfo.b());
        byte[] rawData = serialize(evlp);
        if (rawData == null)
            return;

        // isEncrypted picks c.b over c.a; both take the app key and the serialized bytes, and c()
        // yields what is stored.
        c crypto = isEncrypted() ? c.b(context,
                AnalyticsConfig.getAppkey(context), rawData) : c.a(context,
                AnalyticsConfig.getAppkey(context), rawData);
        byte[] cryptoData = crypto.c();
        
        com.umeng.analytics.h uLocalDataStore = com.umeng.analytics.h.a(context);
        uLocalDataStore.g();
        uLocalDataStore.b(cryptoData);
        deviceInfo.d();
    }

    /**
     * Returns null when the app key is empty, when there is neither stored envelope nor cached
     * data, or on any exception, which also calls g(); a stored envelope that fails to parse
     * counts as absent.
     */
    protected bn buildEnvelope(int... args) {
        bn evql = null;
        try {
            if (TextUtils.isEmpty(AnalyticsConfig.getAppkey(this.context))) {
                br.b("MobclickAgent", "Appkey is missing ,Please check AndroidManifest.xml");
                return null;
            }
            byte[] storedEnvelope = com.umeng.analytics.h.a(context).f();
            evql = (storedEnvelope == null) ? null : parseEnvelope(storedEnvelope);                     
            if ((evql == null) && (this.messageCache.b()==0)) return null;
            if (evql == null) {
                evql = new bn();
            }            
            messageCache.a(evql);
            if (br.a) {
            	// Debug-only: warns when no item from z() has p() above zero.
            	if(evql.B()){
                	boolean isExc = false;
                	for (bl traceItem : evql.z()) {
                		if((!isExc) && traceItem.p() > 0){
                			isExc = true;
                		}
                	}
                	if(!isExc){
                		br.e("MobclickAgent","missing Activities or PageViews");
                    }
                }
			}
            
            evql = this.envelopeBuilder.a(this.context, evql);
            // Any other arg count, including none, adds nothing.
            if (args != null && args.length == 2) {
                aq log = new aq();
                log.a(new bd(args[0] / 1000,
                        args[1]));
                evql.a(log);
            }
        } catch (Exception e) {
            br.b("MobclickAgent", "Fail to construct message ...", e);
            com.umeng.analytics.h.a(context).g();
            return null;
        } 
        return evql;
    }
    
    private bn parseEnvelope(byte[] data) {
        if (data == null) {
            return null;
        }
        bn env = null;
        try {
            env = new bn();
            new ck().a(env,
                            data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return env;
    }
    
    private byte[] serialize(bn envelope) {
        if (envelope == null) {
            return null;
        }
        byte[] data = null;
        // Failure is logged and yields null, which callers treat as nothing to store or send.
        try {
            data = new cq()
                            .a(envelope);
            if (br.a) {
                br.c("MobclickAgent", envelope.toString());
            }
        } catch (Exception e) {
            br.b("MobclickAgent", "Fail to serialize log ...", e);
            return null;
        }
        return data;
    }

    /**
     * bq.l false always returns false; then sessionTracker.f(), and with br.a also bq.w(context),
     * return true early; only then is the policy asked, which refreshes it first.
     */
    private boolean shouldSend(boolean forceSend) {
        if (bq.l(context)) {
            if (sessionTracker.f()) return true;
            if (br.a) {
            	if(bq.w(context)){
            		return true;
            	}
    		}
            return policy.getPolicy().a(forceSend);
        }
        if (br.a) {
            br.c("MobclickAgent", "network is unavailable");
        }
        return false;
    }

    private boolean exceedsThreshold() {
        if (messageCache.b() > flushThreshold) {
            return true;
        } else
            return false;
    }

    private void sendPending() {
        try {
            // With dataStore.h() the sender gets no envelope and no encryption flag; otherwise a
            // null envelope ends with a log. Both paths register this and call b(true) when
            // envelopeBuilder.c() is true.
            if (dataStore.h()) {
                y sender = new y(this.context, sessionTracker);
                sender.a(this);
                if(envelopeBuilder.c())sender.b(true);
                sender.a();
            } else {
                bn envelope = buildEnvelope();
                if (envelope == null) {
                    br.a("MobclickAgent", "No data to report");
                    return;
                }
                y sender = new y(context, sessionTracker);
                sender.a(this);
                if(envelopeBuilder.c())sender.b(true);
                sender.a(envelope);
                sender.a(isEncrypted());
                sender.a();
            }
        } catch (Throwable t) {
            if (t instanceof OutOfMemoryError) {
            }
            t.printStackTrace();
        }
    }
    
    private boolean isEncrypted() {
        // encryptMode 1 gives true, 0 or 2 false, -1 AnalyticsConfig.sEncrypt.
        return encryptMode != -1 ? encryptMode==1 : AnalyticsConfig.sEncrypt;
    }
    
    private void reportAfter(int delay) {
        scheduleReport(delay);
    }

    @Override
    public void a(int snd, long wm) {
        // wm is narrowed to int; the pair takes effect only when refreshPolicy next calls
        // createPolicy.
        policy.setPolicyParams(snd, (int)wm);
    }
    
    @Override
    public void a(int sendType) {
        // Values outside 0 to 3 are ignored; an accepted one goes to both envelopeBuilder and the
        // policy.
        if(sendType<0||sendType>3)return;
        envelopeBuilder.a(sendType);
        policy.setPolicyType(sendType);
    }

    @Override
    public void b(int win) {
        // Non-positive windows are ignored, so clampWindow only sees positive input from here.
        if (win > 0) {
            policy.setWindow(win);
        }
    }
    
    @Override
    public void c(int encrypt) {
        // Passing -1 restores the AnalyticsConfig.sEncrypt fallback.
        encryptMode = encrypt;
    }
}
