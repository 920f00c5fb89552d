/*
 * Keeps process-wide app state in one lazily created singleton and offers static helpers for
 * logging, date parsing and formatting, number formatting and dialogs. init must run with a
 * Context before getContext, getDeviceID, getString, getColor or showMsgDlg work, since they all
 * read the stored context. Most data lists and the readers result are created on demand by their
 * getters, so callers get a non-null object and fill it in place. setDatabase drops the readers
 * result, local id and history start date, and setReadersResult later refills that result in
 * place.
 */
package pt.themis.luzverde;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class App {
    public static final String TAG_ERRO = "ERRO";
    public static final String TAG_INFO = "INFO";
    public final static int REQUEST_WRITE_PERMISSION = 99999;

    /**
     * Shared singleton; the static accessors below reassign it from getInstance() so it exists
     * before any field is read.
     */
    static App instance = null;
    /**
     * Set once by init and null until then, which is why context-based helpers need init first.
     */
    private Context m_appContext = null;
    private HistoryFilters m_filter = new HistoryFilters();
    private HistoryFilters.periodMode m_mode = HistoryFilters.periodMode.Day;
    /**
     * Kept in insertion order; addReader keeps one entry per reader id.
     */
    private List<Reader> m_readers = new LinkedList<Reader>();
    private List<Histogram> m_histogram = new LinkedList<Histogram>();
    private List<OMIE> m_omie = new LinkedList<OMIE>();
    private List<PeriodValue> m_periodValues = new LinkedList<PeriodValue>();
    private List<RevenueValue> m_revenueValues = new LinkedList<RevenueValue>();
    private List<TotalsType> m_totalsType = new LinkedList<TotalsType>();
    /**
     * Unlike its sibling lists this starts null; getRecords creates it on first use.
     */
    private List<Record> m_records = null;
    private List<Instalation> m_instalations = new LinkedList<Instalation>();
    private WeekReportResult m_weekReport = new WeekReportResult();
    private ReadersResult m_result = new ReadersResult();

    private boolean m_hasBattery = false;

    private boolean m_bRegister = true;
    private long m_localId = 0;
    private String m_dataBase = "";

    private boolean m_exitApp = false;
    private String m_lastVersion = "";

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static App getInstance() {
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }

    /**
     * Only the first context is kept; later calls are ignored even when they pass a different
     * context.
     */
    public void init(Context context){
        if(m_appContext==null) {
            m_appContext = context;
        }
    }

    public static Context getContext(){
        return getInstance().m_appContext;
    }
    /**
     * Reads the Android ID through the stored context, so init must have run.
     */
    public static String getDeviceID(){
        return Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean exitApp(){
        return m_exitApp;
    }

    public void setExitApp(boolean exitApp){
        m_exitApp = exitApp;
    }

    public String getLastVersion(){
        return m_lastVersion;
    }
    public void setLastVersion(String version){
        m_lastVersion = version;
    }
    /**
     * True when the stored last version encodes to a larger number than this build's VERSION_NAME
     * under obterVersao; an empty stored version encodes to Long.MIN_VALUE and so gives false.
     */
    public static boolean newVersion(){
        return obterVersao(instance.m_lastVersion) > obterVersao(BuildConfig.VERSION_NAME);
    }

    /**
     * Recreates the filter if it was nulled, so callers always get an instance.
     */
    public HistoryFilters getHistoryFilter(){
        if (m_filter==null) {
            m_filter = new HistoryFilters();
        }
        return m_filter;
    }
    public HistoryFilters.periodMode getMode(){
        return m_mode;
    }
    public void setMode(HistoryFilters.periodMode mode){
        m_mode=mode;
    }

    /**
     * After setDatabase nulls the result this hands back a fresh empty list that is not stored, so
     * adding to it has no lasting effect; addPlace creates the result and stores the place.
     */
    public List<Place> getPlaces(){
        if(m_result == null){
            return new LinkedList<Place>();
        }
        return m_result.Places;
    }
    /**
     * Matches on getPlaceId(): an existing place only takes the new PlaceName and keeps its other
     * fields, otherwise the new object is appended.
     */
    public void addPlace(Place place){
        if(m_result==null) m_result = new ReadersResult();
        for(int i=0;i<m_result.Places.size();i++){
            Place p = m_result.Places.get(i);
            if(p.getPlaceId()== place.getPlaceId()) {
                p.PlaceName = place.PlaceName;
                return;
            }
        }
        m_result.Places.add(place);
    }
    public List<Reader> getReaders(){
        if(m_readers == null){
            m_readers = new LinkedList<>();
        }
        return m_readers;
    }
    /**
     * Matches on getIdLeitor(): a match is replaced by the new object at the same position, so
     * list order is kept; otherwise the reader is appended.
     */
    public void addReader(Reader reader){
        if(m_readers==null) m_readers = new LinkedList<>();
        for(int i=0; i<m_readers.size();i++){
            Reader item = m_readers.get(i);
            if(item.getIdLeitor() == reader.getIdLeitor()){
                m_readers.set(i,reader);
                return;
            }
        }
        m_readers.add(reader);
    }

    public List<Histogram> getHistogram(){
        if(m_histogram == null) m_histogram = new LinkedList<>();
        return m_histogram;
    }

    public List<OMIE> getOMIE(){
        if(m_omie == null) m_omie = new LinkedList<>();
        return m_omie;
    }

    public List<PeriodValue> getPeriodValues(){
        if(m_periodValues == null) m_periodValues = new LinkedList<>();
        return m_periodValues;
    }

    public List<RevenueValue> getRevenueValues(){
        if(m_revenueValues == null) m_revenueValues = new LinkedList<>();
        return m_revenueValues;
    }

    public List<TotalsType> getTotalsType(){
        if(m_totalsType == null) m_totalsType = new LinkedList<>();
        return m_totalsType;
    }

    public List<Record> getRecords(){
        if(m_records == null) m_records = new LinkedList<>();
        return m_records;
    }

    public WeekReportResult getWeekReport(){
        if(m_weekReport==null) m_weekReport = new WeekReportResult();
        return m_weekReport;
    }

    /**
     * A null from fromJSON is replaced by an empty report, so the field is never left null here.
     */
    public void setWeekReport(JSONObject data){
        m_weekReport = WeekReportResult.fromJSON(data);
        if(m_weekReport==null) m_weekReport = new WeekReportResult();
    }

    public ReadersResult getReadersResult(){
        if(m_result==null) m_result = new ReadersResult();
        return m_result;
    }
    /**
     * Copies field by field into the existing result instead of swapping the reference, so callers
     * already holding getReadersResult() see the new values.
     */
    public void setReadersResult(ReadersResult rr){
        // Ensures m_result exists before copying, since setDatabase sets it to null.
        getReadersResult();
        m_result.Ranges = rr.Ranges;
        m_result.Places = rr.Places;
        m_result.Production = rr.Production;
        m_result.ShowProduction = rr.ShowProduction;
        m_result.Consumption = rr.Consumption;
        m_result.ShowConsumption = rr.ShowConsumption;
        m_result.Buy = rr.Buy;
        m_result.ShowBuy = rr.ShowBuy;
        m_result.Sell = rr.Sell;
        m_result.ShowSell = rr.ShowSell;
        m_result.ShowColors = rr.ShowColors;
        m_result.LastUpdate = rr.LastUpdate;
        m_result.Company = rr.Company;
        m_result.Code = rr.Code;
        m_result.Description = rr.Description;
        m_result.Logo = rr.Logo;
        m_result.ProductionPanel = rr.ProductionPanel;
        m_result.SaleValue = rr.SaleValue;

        m_result.SavedCO2 = rr.SavedCO2;
        m_result.TotalOutput = rr.TotalOutput;
        m_result.TodayOutput = rr.TodayOutput;
        m_result.PlantedTrees = rr.PlantedTrees;
        m_result.SaleTotal = rr.SaleTotal;
        m_result.SaleToday = rr.SaleToday;

        // Ranges is the same object as rr.Ranges, so these fixes also change the caller's object.
        // A minimum below 1 becomes 0 and a maximum below 1 becomes 300; a maximum still under the
        // minimum becomes minimum plus 300, e.g. Minimo 500 with Maximo 200 ends as 800.
        if(m_result.Ranges.Minimo < 1)
            m_result.Ranges.Minimo = 0;
        if(m_result.Ranges.Maximo < 1)
            m_result.Ranges.Maximo = 300;
        if(m_result.Ranges.Maximo < m_result.Ranges.Minimo)
            m_result.Ranges.Maximo = m_result.Ranges.Minimo+300;
        // A blank unit defaults to kW.
        if(isNull(m_result.Ranges.Unidade))
            m_result.Ranges.Unidade = "kW";
    }

    public List<Instalation> getInstalations(){
        if(m_instalations == null) m_instalations = new LinkedList<>();
        return m_instalations;
    }

    public static void setRegister(boolean register){
        instance = getInstance();
        instance.m_bRegister = register;
    }

    public static boolean getRegister(){
        instance = getInstance();
        return instance.m_bRegister;
    }
    /**
     * Switching database drops the cached readers result and local id and moves the history filter
     * start to today's midnight; getReadersResult rebuilds an empty result on next use.
     */
    public static  void setDatabase(String db){
        instance = getInstance();
        instance.m_dataBase = db;
        instance.m_result = null;
        instance.m_localId = 0;
        App.instance.getHistoryFilter().setInicio(App.today());
    }
    public static long getLocalId(){
        instance = getInstance();
        return instance.m_localId;
    }
    public static void setLocalId(long id){
        instance = getInstance();
        instance.m_localId = id;
    }
    public static String getDatabase(){
        instance = getInstance();
        return instance.m_dataBase;
    }

    public static boolean hasBattery(){
        instance = getInstance();
        return instance.m_hasBattery;
    }
    public static void setBattery(boolean bValue){
        instance = getInstance();
        instance.m_hasBattery = bValue;
    }

    /**
     * A null or blank type counts as an error; any other type, TAG_INFO included, goes to the
     * debug log, written as method: message under the given tag.
     */
    public static void log(String tipo, String tag, String methodo, String mensagem){
        if(isNull(tipo)) tipo = TAG_ERRO;
        if(tipo.equals(TAG_ERRO)){
            Log.e(tag, methodo+": "+mensagem);
        }else{
            Log.d(tag, methodo+": "+mensagem);
        }
    }
    /**
     * Resolves through the stored context, so init must have run first.
     */
    public static String getString(int id){
        instance = getInstance();
        if(instance!=null) return instance.m_appContext.getString(id);
        return "";
    }
    public static int getColor(int id){
        instance = getInstance();
        return ContextCompat.getColor(instance.m_appContext, id);
    }
    /**
     * Whitespace-only strings count as null too.
     */
    public static boolean isNull(String value){
        if(value==null) return true;
        return value.trim().isEmpty();
    }
    /**
     * A string shorter than the limit comes back whole, and null becomes an empty string.
     */
    public static String getLeft(String value, int characters){
        if(value==null) return "";
        return value.length()<characters ? value : value.substring(0,characters);
    }

    public static int countChar(String value, char search){
        int result = 0;
        if(value!=null){
            for(char c : value.toCharArray()){
                if(c==search) result++;
            };
        }
        return result;
    }

    /**
     * Keeps hour, minute and second of the date and moves them onto the fixed 1899 day that
     * date1899 returns, with milliseconds zeroed, so time-only values compare by time alone.
     */
    public static Date timeOnly(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTime(date);
        Calendar d1899 = Calendar.getInstance();
        d1899.setTimeZone(TimeZone.getDefault());
        d1899.set(1899,Calendar.DECEMBER,30,cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND));
        d1899.set(Calendar.MILLISECOND,0);
        return d1899.getTime();
    }

    /**
     * Base day used for time-only values and as the forced fallback of parseDate.
     */
    public static Date date1899(){
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.set(1899,Calendar.DECEMBER,30,0,0,0);
        cal.set(Calendar.MILLISECOND,0);
        return cal.getTime();
    }
    /**
     * Same day at local midnight, milliseconds cleared.
     */
    public static Date dateOnly(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTime(date);
        cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE),0,0,0);
        cal.set(Calendar.MILLISECOND,0);
        return cal.getTime();
    }
    /**
     * Current instant with milliseconds cleared.
     */
    public static Date now(){
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.set(Calendar.MILLISECOND,0);
        return cal.getTime();
    }
    /**
     * Midnight at the start of the current local day.
     */
    public static Date today(){
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        return cal.getTime();
    }
    /**
     * Calendar.add carries across month and year ends, and negative days go back.
     */
    public static Date addDays(Date date, int days){
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTime(date);
        cal.add(Calendar.DATE,days);
        return cal.getTime();
    }
    /**
     * Parses JSON /Date(...)/ values, dash dates with optional time, and colon-only times into a
     * Calendar; compact digit-only dates are not read here. Results before year 1899 become null,
     * and with bForce a null result becomes the fixed 1899 day.
     */
    public static Calendar parseCalendar(String data,boolean bForce){
        Calendar result = null;
        if(!isNull(data)) {
            // Example: for /Date(1700000000000+0100)/ i is 0, t points at the plus sign and the
            // text between them is the millisecond count; the offset is ignored. Without a plus,
            // the first minus after the opening ends the number.
            int i = data.indexOf("/Date(");
            int f = data.indexOf(")",i);
            int t = data.indexOf("+",i);
            if(t<0) t = data.indexOf("-",i);
            if (i >= 0 && f > i) {
                String number = data.substring(i + 6, t >= 0 ? t : f);
                try {
                    long value = Long.parseLong(number);
                    Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                    cal.setTimeInMillis(value);
                    if(cal.get(Calendar.YEAR)>=1899)
                        result = cal;
                }catch (Exception ex){
                    log(TAG_ERRO, "ParseDate",data,ex.getMessage());
                }
            } else {
                i = data.indexOf('-');
                if (i >= 0) {
                    // The colon count picks the pattern: none gives yyyy-MM-dd, one adds HH:mm and
                    // two or more add seconds.
                    int sep = countChar(data,':');
                    SimpleDateFormat format;
                    if(sep>0){
                        if(sep==1){
                            format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        }else {
                            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        }
                    }else{
                        format = new SimpleDateFormat("yyyy-MM-dd");
                    }
                    format.setTimeZone(TimeZone.getDefault());
                    try {
                        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                        cal.setTime(format.parse(data));
                        if(cal.get(Calendar.YEAR)>=1899)
                            result = cal;
                    }
                    catch (Exception ex){
                        log(TAG_ERRO, "ParseDate",data,ex.getMessage());
                    }
                } else {
                    if(data.indexOf(':')>=0){
                        SimpleDateFormat sdf = (countChar(data,':')==1 ) ? new SimpleDateFormat("HH:mm") : new SimpleDateFormat("HH:mm:ss");
                        sdf.setTimeZone(TimeZone.getDefault());
                        try {
                            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                            cal.setTime(sdf.parse(data));
                            // Formatting the parse result back must reproduce the input exactly,
                            // so 9:05 (formatted as 09:05) is rejected, as are lenient roll-overs
                            // such as 25:00.
                            if(data.equals(sdf.format(cal.getTime()))){
                                // Moves the parsed time onto the fixed 1899 day, as timeOnly does
                                // for Dates.
                                cal.set(Calendar.YEAR,1899);
                                cal.set(Calendar.MONTH,Calendar.DECEMBER);
                                cal.set(Calendar.DAY_OF_MONTH,30);
                                result = cal;
                            }
                        }catch (Exception ex) {
                            log(TAG_ERRO, "ParseDate", data, ex.getMessage());
                        }
                    }
                }
            }
        }
        // The forced fallback is the 1899 base day at midnight.
        if(result == null && bForce){
            result = Calendar.getInstance(TimeZone.getDefault());
            result.set(1899,Calendar.DECEMBER,30,0,0,0);
        }
        return result;
    }
    /**
     * Same parsing as parseCalendar but returning a Date, and it also reads eight-digit yyyyMMdd
     * and six-digit yyMMdd strings. Unlike the /Date( branch, dash dates are returned without the
     * 1899 year check.
     */
    public static Date parseDate(String data,boolean bForce){
        Date result = null;
        if(!isNull(data)) {
            int i = data.indexOf("/Date(");
            int f = data.indexOf(")",i);
            int t = data.indexOf("+",i);
            if(t<0) t = data.indexOf("-",i);
            if (i >= 0 && f > i) {
                String number = data.substring(i + 6, t >= 0 ? t : f);
                try {
                    long value = Long.parseLong(number);
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeZone(TimeZone.getDefault());
                    cal.setTimeInMillis(value);
                    if(cal.get(Calendar.YEAR)>=1899)
                        result = cal.getTime();
                }catch (Exception ex){
                    log(TAG_ERRO, "ParseDate",data,ex.getMessage());
                }
            } else {
                i = data.indexOf('-');
                if (i >= 0) {
                    int sep = countChar(data,':');
                    SimpleDateFormat format;
                    if(sep>0){
                        if(sep==1){
                            format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        }else {
                            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        }
                    }else{
                        format = new SimpleDateFormat("yyyy-MM-dd");
                    }
                    format.setTimeZone(TimeZone.getDefault());
                    try {
                        result = format.parse(data);
                    }
                    catch (Exception ex){
                        log(TAG_ERRO, "ParseDate",data,ex.getMessage());
                    }
                } else {
                    if(data.indexOf(':')>=0){
                        SimpleDateFormat sdf = (countChar(data,':')==1 ) ? new SimpleDateFormat("HH:mm") : new SimpleDateFormat("HH:mm:ss");
                        sdf.setTimeZone(TimeZone.getDefault());
                        Date test = null;
                        try {
                            test = sdf.parse(data);
                            if(data.equals(sdf.format(test))){
                                // timeOnly puts the time on the fixed 1899 day with milliseconds
                                // cleared.
                                result = timeOnly(test);
                            }
                        }catch (Exception ex) {
                            result = test;
                            log(TAG_ERRO, "ParseDate", data, ex.getMessage());
                        }
                    }else{
                        try {
                            // Only year, month and day are set, so the time of day stays that of
                            // the current clock; out-of-range parts roll over under the lenient
                            // default Calendar.
                            if(data.length()==8) {
                                int y = Integer.parseInt(data.substring(0, 4));
                                int m = Integer.parseInt(data.substring(4, 6));
                                int d = Integer.parseInt(data.substring(6, 8));
                                Calendar cal = Calendar.getInstance();
                                cal.setTimeZone(TimeZone.getDefault());
                                // Calendar months are zero-based
                                cal.set(y, m - 1, d);
                                result = cal.getTime();
                            }else if(data.length()==6) {
                                // Two-digit years count from 2000, e.g. a leading 07 gives 2007.
                                int y = Integer.parseInt(data.substring(0, 2))+2000;
                                int m = Integer.parseInt(data.substring(2, 4));
                                int d = Integer.parseInt(data.substring(4, 6));
                                Calendar cal = Calendar.getInstance();
                                cal.setTimeZone(TimeZone.getDefault());
                                cal.set(y, m - 1, d);
                                result = cal.getTime();
                            }
                        }catch (Exception ex) {
                            log(TAG_ERRO, "ParseDate", data, ex.getMessage());
                        }
                    }
                }
            }
        }
        // With bForce a failed or empty parse yields date1899() instead of null.
        if(result == null && bForce)
            result = date1899();
        return result;
    }
    /**
     * Non-forcing form: blank or unparseable input returns null.
     */
    public static Date parseDate(String data){
        return parseDate(data,false);
    }

    /**
     * Writes the /Date(millis+0000)/ form that parseDate and DateDeserializer read back; null
     * becomes an empty string.
     */
    public static String dateTime2JSON(Date value){
        if(value==null) return "";
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTime(value);
        return "/Date(" + cal.getTimeInMillis() + "+0000)/";
    }

    /**
     * Both outputs match a pattern parseDate picks by colon count, so they parse back.
     */
    public static String dateTime2String(Date date,boolean bSec){
        if(date==null ) return "";
        SimpleDateFormat format = bSec ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") : new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getDefault());
        return format.format(date);
    }

    public static String date2String(Date date){
        if(date==null ) return "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getDefault());
        return format.format(date);
    }

    /**
     * Obtem um numero inteiro que representa a versão
     *
     * @return número inteiro que representa a versão
     */
    public static long obterVersao(String version) {
        // Blank input sorts below any real version.
        if (isNull(version)) return Long.MIN_VALUE;
        String[] digits = version.split("\\.");
        long result = 0;
        long value = 0;
        for (int i = 0; i < digits.length; i++) {
            try {
                value = Long.parseLong(digits[i]); //valor em cada indice
            } catch (Exception e) {
                Log.d("Utility", "obterVersao: " + e.getMessage());
                value = 0;
            }
            //cada segmento ocupa 4 casas decimais, deslocado conforme a sua posição na versão
            result += value* (long)Math.pow(100,2*((digits.length - i - 1)));
        }
        return result;
    }

    /**
     * Rounds half-up from the exact binary value of the double via BigDecimal; negative places
     * throw IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * This method converts density independent pixels to device specific pixels.
     *
     * @param px      A value in dp unit which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return An int value to represent the pixels equivalent to the dp value
     */
    public static int convertDpToPixel(float dp, Context context) {
        if (context != null) {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // Scales by densityDpi over the 160 dpi baseline, e.g. 10 dp at 480 dpi gives 30 px,
            // and the cast truncates any fraction. Without a context the dp value comes back
            // truncated.
            return (int) (dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        } else
            return (int) dp;
    }
    /**
     * Builds a DecimalFormat pattern: 2 places gives #0.00, while zero or negative gives #0, so at
     * least one integer digit always shows.
     */
    private static String formatNumber(int decimalPlaces){
        String formatNumber = "#0";
        if (decimalPlaces > 0) {
            char[] decimals = new char[decimalPlaces];
            Arrays.fill(decimals, '0');
            String strDecimals = new String(decimals);
            formatNumber += ".".concat(strDecimals);
        }
        return formatNumber;
    }
    public static String formatCurrency(double value){
        return formatCurrency(value,2);
    }
    public static String formatCurrency(double value, int decimalPlaces) {
        String formatNumber = formatNumber(decimalPlaces);
        // DecimalFormat uses the default locale's symbols, so the decimal separator follows the
        // device locale; a space and the euro sign are appended.
        DecimalFormat formatador = new DecimalFormat(formatNumber);
        String valorFormatado = formatador.format(value) + " \u20ac";
        return valorFormatado;
    }
    public static String formatValue(double value){
        return formatValue(value,2);
    }
    public static String formatValue(double value, int decimalPlaces) {
        String formatNumber = formatNumber(decimalPlaces);
        DecimalFormat formatador = new DecimalFormat(formatNumber);
        String valorFormatado = formatador.format(value);
        return valorFormatado;
    }

    public static String formatPower(double value, String um){
        return formatPower(value, um, 2);
    }
    /**
     * The value is taken in kilo units of um and divided by 1000 while it stays at or above 1000,
     * up to T; e.g. 2500 with W and 2 places prints 2.50 MW, and anything at or above 10^9 stays
     * in T. Negative values are below 1000 and so print with k.
     */
    public static String formatPower(double value, String um, int decimalPlaces) {
        String formatNumber = formatNumber(decimalPlaces);
        DecimalFormat formatador = new DecimalFormat(formatNumber);
        String valorFormatado = "";
        if(value<1000){
            valorFormatado = formatador.format(value) + " k"+um;
        }else {
            double d = value/1000.0;
            if(d<1000){
                valorFormatado = formatador.format(d) + " M"+um;
            }else{
                d /= 1000.0;
                if(d<1000){
                    valorFormatado = formatador.format(d) + " G"+um;
                }else{
                    d /= 1000.0;
                    valorFormatado = formatador.format(d) + " T"+um;
                }
            }
        }
        return valorFormatado;
    }

    /**
     * Shows a non-cancelable dialog titled with the activity title; only the close button,
     * labelled through getString, dismisses it, so init must have run.
     */
    public static void showMsgDlg(Activity activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getTitle());
        builder.setMessage(msg.toString())
                .setCancelable(false)
                .setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
