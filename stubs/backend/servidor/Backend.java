/*
 * Stand-in for the app's backend (the PHP endpoints, which can't be had): a small working server on
 * this machine's loopback. It answers every tipo the app posts, from its own data file
 * (stubs/backend/datos.json) and the request, and keeps its state in memory: tokens, device
 * registrations, read, received and deleted messages, confirmed alerts and event settings.
 * One instance serves every host and script the app names; the app reaches it through the
 * system property propietariomaquinas.servidor (see Utils.HTTP).
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class Backend {
    private static final String[] MESES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio",
            "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};

    /** The data as loaded; a test may change it to set a case up. */
    public final JsonObject datos;
    private static final int LATENCIA_MS = 150;
    private final HttpServer server;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Integer> sesiones = new HashMap<>();
    private final Map<String, Set<String>> registros = new HashMap<>();
    private final Set<String> recibidos = new HashSet<>();
    /** Every request, as received: tipo and the other fields. */
    public final List<Map<String, String>> peticiones = new java.util.concurrent.CopyOnWriteArrayList<>();

    public Backend(String archivo) throws IOException {
        datos = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(archivo)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::atender);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    /** The stand-in with the data file stubs/backend/datos.json of the working folder. */
    public Backend() throws IOException {
        this("stubs/backend/datos.json");
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void parar() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Backend b = args.length > 0 ? new Backend(args[0]) : new Backend();
        System.out.println("Backend en " + b.url());
    }

    private void atender(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        for (String par : buf.toString("UTF-8").split("&")) {
            int i = par.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
            }
        }
        try {
            // A phone's request takes a network's time; the app's screens post their "loading"
            // step just before sending and expect it to run before the answer is back.
            Thread.sleep(LATENCIA_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String res;
        synchronized (this) {
            peticiones.add(p);
            res = responder(p).toString();
        }
        byte[] out = res.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    JsonObject responder(Map<String, String> p) {
        String tipo = p.getOrDefault("tipo", "");
        switch (tipo) {
            case "CHK": return chk(p);
            case "REG": return reg(p);
            case "UNR": return unr(p);
            case "MENSAJES": return mensajes(p);
            case "MENSAJES_RECIBIDOS": return marcarMensajes(p, "recibido");
            case "MENSAJES_LEIDOS": return marcarMensajes(p, "leido");
            case "MENSAJES_ELIMINADOS": return marcarMensajes(p, "eliminado");
            case "MAQ": return maq(p);
            case "MAQEVE": return maqeve(p);
            case "SETMAQEVE": return setmaqeve(p);
            case "MAPA": return mapa(p);
            case "HIST_ALERTAS": return histAlertas(p);
            case "CEV": return cev(p);
            case "TARJETAS": return tarjetas(p);
            case "BOLETEROINFO": return boleteroInfo(p);
            case "DETALLE_BOLETERO": return detalleBoletero(p);
            case "LINEAS": return lineasPagos(p);
            case "RESUMEN": return resumen(p);
            case "RESUMEN_DETALLE": return resumenDetalle(p);
            case "RESUMEN_DETALLE_ANIO": return resumenDetalleAnio(p);
            default:
                JsonObject r = new JsonObject();
                r.addProperty("OK", false);
                r.addProperty("DATA", "[]");
                return r;
        }
    }

    //region Datos

    private JsonArray lista(String nombre) {
        return datos.getAsJsonArray(nombre);
    }

    private static String s(JsonObject o, String k) {
        return o.get(k).getAsString();
    }

    /** The first element of the data list whose field clave equals valor, or null. */
    private JsonObject buscar(String nombre, String clave, String valor) {
        for (JsonElement e : lista(nombre)) {
            if (s(e.getAsJsonObject(), clave).equals(valor)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject propietario(String rut) {
        return buscar("propietarios", "rut", rut);
    }

    /** The owner of a known token, or null. */
    private JsonObject porToken(Map<String, String> p) {
        String rut = tokens.get(p.getOrDefault("token", ""));
        return rut == null ? null : propietario(rut);
    }

    private JsonObject linea(String linea) {
        return buscar("lineas", "linea", linea);
    }

    private JsonObject lineaPorBasedato(String basedato) {
        return buscar("lineas", "basedato", basedato);
    }

    /** True when the token is known and the line, by id or by database, is one of its owner's. */
    private boolean lineaDelToken(Map<String, String> p, JsonObject linea) {
        JsonObject prop = porToken(p);
        if (prop == null || linea == null) {
            return false;
        }
        String rut = p.get("rut");
        if (rut != null && !rut.equals(s(prop, "rut"))) {
            return false;
        }
        return prop.getAsJsonArray("lineas").toString().contains("\"" + s(linea, "linea") + "\"");
    }

    /** Lines of an owner by rut, for the calls that carry no token. */
    private boolean lineaDelRut(String rut, JsonObject linea) {
        JsonObject prop = propietario(rut == null ? "" : rut);
        return prop != null && linea != null
                && prop.getAsJsonArray("lineas").toString().contains("\"" + s(linea, "linea") + "\"");
    }

    private List<JsonObject> maquinas(String linea) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : lista("maquinas")) {
            if (s(e.getAsJsonObject(), "linea").equals(linea)) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    private JsonObject maquina(String linea, String numero) {
        for (JsonObject m : maquinas(linea)) {
            if (s(m, "numero").equals(numero)) {
                return m;
            }
        }
        return null;
    }

    private static List<String> csv(String v) {
        List<String> l = new ArrayList<>();
        for (String x : (v == null ? "" : v).split(",")) {
            if (!x.trim().isEmpty()) {
                l.add(x.trim().replace("'", ""));
            }
        }
        return l;
    }

    /** "yyyy-MM-dd" of today plus dia days. */
    static String fecha(int dia) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, dia);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static String cuando(JsonObject o, String hora) {
        return fecha(o.get("dia").getAsInt()) + " " + s(o, hora);
    }

    /** True when "yyyy-MM-dd HH:mm:ss" lies in [desde, hasta]; both bounds in the same form. */
    private static boolean entre(String t, String desde, String hasta) {
        return t.compareTo(desde == null ? "" : desde) >= 0 && t.compareTo(hasta == null ? "" : hasta) <= 0;
    }

    private static JsonObject ok(boolean ok) {
        JsonObject r = new JsonObject();
        r.addProperty("OK", ok);
        return r;
    }

    private static JsonObject conData(boolean ok, JsonElement data) {
        JsonObject r = ok(ok);
        r.add("DATA", data);
        return r;
    }

    //endregion

    //region Sesion y registro

    private JsonObject chk(Map<String, String> p) {
        JsonObject prop = propietario(p.getOrDefault("rut", ""));
        boolean ok = prop != null && s(prop, "pass_md5").equals(p.get("pass"));
        JsonObject r = ok(ok);
        if (ok) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, s(prop, "rut"));
            // A new sign-in opens a new session version, which ends the others on their next REG.
            sesiones.merge(s(prop, "rut"), 1, Integer::sum);
            r.addProperty("TOKEN", token);
        } else {
            r.addProperty("TOKEN", "");
        }
        return r;
    }

    private JsonObject reg(Map<String, String> p) {
        JsonObject prop = porToken(p);
        JsonObject r = ok(prop != null);
        JsonArray lineas = new JsonArray();
        JsonArray maquinas = new JsonArray();
        String version = s(datos, "version_datos");
        if (prop != null) {
            registrar(s(prop, "rut"), p);
            for (JsonElement id : prop.getAsJsonArray("lineas")) {
                JsonObject l = linea(id.getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("LINEA", s(l, "linea"));
                o.addProperty("NOMBRE_LINEA", s(l, "nombre"));
                o.addProperty("SERVIDOR_LINEA", s(l, "servidor"));
                o.addProperty("BASEDATO_LINEA", s(l, "basedato"));
                lineas.add(o);
                for (JsonObject m : maquinas(s(l, "linea"))) {
                    JsonObject om = new JsonObject();
                    om.addProperty("LINEA", s(l, "linea"));
                    om.addProperty("INUMERO", s(m, "numero"));
                    maquinas.add(om);
                }
            }
        }
        r.addProperty("NOM", prop == null ? "" : s(prop, "nombre"));
        r.addProperty("NEWVS", prop != null && !version.equals(p.get("vs")));
        r.addProperty("VS", version);
        r.addProperty("LINEAS", lineas.toString());
        r.addProperty("MAQUINAS", maquinas.toString());
        r.addProperty("SESION", prop != null && prop.get("activo").getAsBoolean());
        r.addProperty("VS_SESION", prop == null ? "" : String.valueOf(sesiones.getOrDefault(s(prop, "rut"), 0)));
        r.addProperty("VERSION", s(datos, "version_apk"));
        r.addProperty("TOKEN_BAD", prop == null);
        return r;
    }

    private static String dispositivo(Map<String, String> p) {
        return p.get("imei") + "|" + p.get("FCM_ID");
    }

    private void registrar(String rut, Map<String, String> p) {
        registros.computeIfAbsent(rut, k -> new HashSet<>()).add(dispositivo(p));
    }

    private JsonObject unr(Map<String, String> p) {
        JsonObject prop = porToken(p);
        if (prop != null) {
            Set<String> regs = registros.get(s(prop, "rut"));
            if (regs != null) {
                regs.remove(dispositivo(p));
            }
        }
        return ok(prop != null);
    }

    /** Devices registered for a rut, as "imei|FCM_ID". */
    public synchronized Set<String> registros(String rut) {
        return registros.getOrDefault(rut, new HashSet<>());
    }

    //endregion

    //region Mensajes

    private JsonObject mensajes(Map<String, String> p) {
        JsonObject prop = porToken(p);
        int desde;
        try {
            desde = Integer.parseInt(p.getOrDefault("vsmen", "-1"));
        } catch (NumberFormatException e) {
            desde = -1;
        }
        JsonArray data = new JsonArray();
        int vs = Math.max(desde, 0);
        if (prop != null) {
            for (JsonElement e : lista("mensajes")) {
                JsonObject m = e.getAsJsonObject();
                if (!s(m, "rut").equals(s(prop, "rut")) || m.has("eliminado")) {
                    continue;
                }
                vs = Math.max(vs, m.get("vs").getAsInt());
                if (m.get("vs").getAsInt() > desde) {
                    JsonObject o = new JsonObject();
                    o.addProperty("CID_MD", s(m, "cid_md"));
                    o.addProperty("CID_M", s(m, "cid_m"));
                    o.addProperty("CID_D", s(m, "cid_d"));
                    o.addProperty("LEIDO_M", s(m, "leido"));
                    o.addProperty("TITULO_M", s(m, "titulo"));
                    o.addProperty("SUBTITULO_M", s(m, "subtitulo"));
                    o.addProperty("CUERPO_M", s(m, "cuerpo"));
                    o.addProperty("FECHA_M", s(m, "fecha"));
                    data.add(o);
                }
            }
        }
        JsonObject r = conData(prop != null, data);
        r.addProperty("TOKEN_BAD", prop == null);
        r.addProperty("VS", String.valueOf(vs));
        return r;
    }

    /** Marks the listed messages of the token's owner as received, read or deleted. */
    private JsonObject marcarMensajes(Map<String, String> p, String marca) {
        JsonObject prop = porToken(p);
        boolean hecho = false;
        if (prop != null) {
            List<String> ids = csv(p.get("idsMsn"));
            for (JsonElement e : lista("mensajes")) {
                JsonObject m = e.getAsJsonObject();
                if (s(m, "rut").equals(s(prop, "rut")) && ids.contains(s(m, "cid_md"))) {
                    if (marca.equals("leido")) {
                        m.addProperty("leido", "true");
                    } else if (marca.equals("eliminado")) {
                        m.addProperty("eliminado", true);
                    } else {
                        recibidos.add(s(m, "cid_md"));
                    }
                    hecho = true;
                }
            }
        }
        JsonObject r = ok(hecho);
        r.addProperty("TOKEN_BAD", prop == null);
        return r;
    }

    /** Ids of the messages the app acknowledged. */
    public synchronized Set<String> recibidos() {
        return new HashSet<>(recibidos);
    }

    /**
     * Writes a new message for rut, as the office does, and returns the push data the app's push
     * service receives for it: {"data": JSON text with payload, message and title}.
     */
    public synchronized Map<String, String> nuevoMensaje(String rut, String titulo, String subtitulo, String cuerpo) {
        int vs = 0;
        int id = 0;
        int cid = 0;
        for (JsonElement e : lista("mensajes")) {
            vs = Math.max(vs, e.getAsJsonObject().get("vs").getAsInt());
            id = Math.max(id, Integer.parseInt(s(e.getAsJsonObject(), "cid_md")));
            cid = Math.max(cid, Integer.parseInt(s(e.getAsJsonObject(), "cid_m")));
        }
        JsonObject m = new JsonObject();
        m.addProperty("cid_md", String.valueOf(id + 1));
        m.addProperty("cid_m", String.valueOf(cid + 1));
        m.addProperty("cid_d", "1");
        m.addProperty("rut", rut);
        m.addProperty("vs", vs + 1);
        m.addProperty("leido", "false");
        m.addProperty("titulo", titulo);
        m.addProperty("subtitulo", subtitulo);
        m.addProperty("cuerpo", cuerpo);
        m.addProperty("fecha", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        lista("mensajes").add(m);
        JsonObject dataIdm = new JsonObject();
        dataIdm.addProperty("IDM", String.valueOf(cid + 1));
        JsonObject payload = new JsonObject();
        payload.addProperty("TIPO", "MENSAJE");
        payload.addProperty("DATA", dataIdm.toString());
        return push(payload, subtitulo, titulo);
    }

    /** Push data of an ALERTA for one of the data file's alerts, as the office sends it. */
    public synchronized Map<String, String> pushAlerta(String calerta, String tipoAlerta) {
        JsonObject a = alerta(calerta);
        JsonObject l = linea(s(a, "linea"));
        JsonObject d = new JsonObject();
        d.addProperty("tipo_alerta", tipoAlerta);
        d.addProperty("nombre_alerta", datos.getAsJsonObject("tipos_evento").get(s(a, "cevento")).getAsString());
        d.addProperty("lat_alerta", s(a, "lat"));
        d.addProperty("lon_alerta", s(a, "lon"));
        d.addProperty("maquina_alerta", s(a, "maquina"));
        d.addProperty("fecha_alerta", cuando(a, "inicio"));
        d.addProperty("cevemaq_alerta", calerta);
        d.addProperty("linea_alerta", s(l, "nombre"));
        d.addProperty("linea", s(l, "linea"));
        d.addProperty("colorlinea_alerta", s(l, "color"));
        JsonObject payload = new JsonObject();
        payload.addProperty("TIPO", "ALERTA");
        payload.addProperty("DATA", d.toString());
        return push(payload, "Alerta", d.get("nombre_alerta").getAsString());
    }

    private static Map<String, String> push(JsonObject payload, String message, String title) {
        JsonObject data = new JsonObject();
        data.addProperty("payload", payload.toString());
        data.addProperty("message", message);
        data.addProperty("title", title);
        Map<String, String> m = new HashMap<>();
        m.put("data", data.toString());
        return m;
    }

    //endregion

    //region Maquinas y mapa

    /** The event setting with that id among the line's machines, or null. */
    private JsonObject conf(String linea, String id) {
        for (JsonObject m : maquinas(linea)) {
            for (JsonElement c : m.getAsJsonArray("eventos")) {
                if (s(c.getAsJsonObject(), "conf").equals(id)) {
                    return c.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject confMovimiento(JsonObject m) {
        for (JsonElement c : m.getAsJsonArray("eventos")) {
            if (s(c.getAsJsonObject(), "cevento").equals("1")) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> salidas(String linea, String maquina, String fecha) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : lista("salidas")) {
            JsonObject t = e.getAsJsonObject();
            if (s(t, "linea").equals(linea) && (maquina == null || s(t, "maquina").equals(maquina))
                    && fecha(t.get("dia").getAsInt()).equals(fecha)) {
                l.add(t);
            }
        }
        return l;
    }

    private JsonObject maq(Map<String, String> p) {
        JsonObject l = linea(p.get("linea"));
        if (!lineaDelToken(p, l) || !s(l, "basedato").equals(p.get("basedato"))) {
            return conData(false, new JsonArray());
        }
        if (p.containsKey("FCM_ID")) {
            registrar(s(porToken(p), "rut"), p);
        }
        JsonArray data = new JsonArray();
        for (String n : csv(p.get("inumeros"))) {
            JsonObject m = maquina(s(l, "linea"), n);
            if (m == null) {
                continue;
            }
            JsonObject mov = confMovimiento(m);
            JsonObject o = new JsonObject();
            o.addProperty("numero_maquina", s(m, "numero"));
            o.addProperty("variante_maquina", s(m, "variante"));
            o.addProperty("conductor_maquina", s(m, "conductor"));
            o.addProperty("velocidad_maquina", s(m, "velocidad"));
            o.addProperty("detencion_maquina", s(m, "detencion"));
            o.addProperty("lat_maquina", s(m, "lat"));
            o.addProperty("lon_maquina", s(m, "lon"));
            o.addProperty("ultimo_cevento_maquina", ultimoEvento(s(l, "linea"), n));
            o.addProperty("tipo_estado_maquina", s(m, "estado"));
            o.addProperty("texto_estado_maquina", s(m, "texto_estado"));
            o.addProperty("fecha_estado_maquina", s(m, "fecha_estado"));
            o.addProperty("is_eve_mov_on", mov == null ? "0" : s(mov, "valor"));
            o.addProperty("cconf_eve_mov", mov == null ? "" : s(mov, "conf"));
            o.addProperty("cvueltas_dia", String.valueOf(salidas(s(l, "linea"), n, fecha(0)).size()));
            data.add(o);
        }
        return conData(true, data);
    }

    private String ultimoEvento(String linea, String maquina) {
        String ultimo = "";
        String cuando = "";
        for (JsonElement e : lista("alertas")) {
            JsonObject a = e.getAsJsonObject();
            if (s(a, "linea").equals(linea) && s(a, "maquina").equals(maquina) && cuando(a, "inicio").compareTo(cuando) > 0) {
                cuando = cuando(a, "inicio");
                ultimo = s(a, "cevento");
            }
        }
        return ultimo;
    }

    private JsonObject maqeve(Map<String, String> p) {
        JsonObject l = lineaPorBasedato(p.get("basedato"));
        JsonObject m = l == null ? null : maquina(s(l, "linea"), p.getOrDefault("cmaquinaCliente", ""));
        if (!lineaDelToken(p, l) || m == null) {
            return conData(false, new JsonArray());
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : m.getAsJsonArray("eventos")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("cclimaqeveconf", s(c, "conf"));
            o.addProperty("valor_climaqeveconf", s(c, "valor"));
            o.addProperty("nombre_evento", datos.getAsJsonObject("tipos_evento").get(s(c, "cevento")).getAsString());
            data.add(o);
        }
        return conData(true, data);
    }

    /** Applies each "id=valor" of SetMaqEv to the event settings of the database's machines. */
    private JsonObject setmaqeve(Map<String, String> p) {
        JsonObject l = lineaPorBasedato(p.get("basedato"));
        if (!lineaDelToken(p, l)) {
            return ok(false);
        }
        boolean hecho = false;
        for (String par : p.getOrDefault("SetMaqEv", "").split(";")) {
            String[] kv = par.split("=");
            JsonObject c = kv.length == 2 ? conf(s(l, "linea"), kv[0]) : null;
            if (c != null) {
                c.addProperty("valor", kv[1]);
                hecho = true;
            }
        }
        return ok(hecho);
    }

    private static int cestado(String ctipo) {
        switch (ctipo) {
            case "1": return 3;
            case "-1": return 4;
            case "-2": return 1;
            case "-3": return 2;
            default: return 0;
        }
    }

    private JsonObject mapa(Map<String, String> p) {
        JsonObject l = linea(p.get("linea"));
        if (!lineaDelToken(p, l)) {
            return conData(false, new JsonArray());
        }
        JsonArray data = new JsonArray();
        for (String n : csv(p.get("inumeros"))) {
            JsonObject m = maquina(s(l, "linea"), n);
            if (m == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("latitud_maquina", s(m, "lat"));
            o.addProperty("longitud_maquina", s(m, "lon"));
            o.addProperty("velocidad_maquina", s(m, "velocidad"));
            o.addProperty("detencion_maquina", s(m, "detencion"));
            o.addProperty("fecha_maquina", fecha(0) + " " + s(m, "fecha_estado"));
            o.addProperty("numero_maquina", n);
            o.addProperty("color_maquina", s(l, "color"));
            JsonElement salida = new JsonArray();
            List<JsonObject> hoy = salidas(s(l, "linea"), n, fecha(0));
            if (n.equals(p.get("inumero")) && !hoy.isEmpty()) {
                JsonObject t = hoy.get(hoy.size() - 1);
                JsonObject so = new JsonObject();
                // The trip panel shows while the last trip of the day has controls still to mark.
                boolean enCurso = t.getAsJsonArray("controles").toString().contains("\"real\":\"\"");
                so.addProperty("ts", enCurso);
                so.addProperty("cvariante", s(t, "cvariante"));
                so.addProperty("variante", s(t, "variante"));
                so.addProperty("conductor", s(t, "conductor"));
                so.addProperty("fts_inicio", s(t, "hora"));
                so.addProperty("fts_fin", s(t, "fin"));
                JsonObject detalle = new JsonObject();
                for (JsonElement e : t.getAsJsonArray("controles")) {
                    JsonObject c = e.getAsJsonObject();
                    JsonObject d = new JsonObject();
                    d.addProperty("orden_control", s(c, "orden"));
                    d.addProperty("nombre_control", s(c, "nombre"));
                    d.addProperty("fmarcada_programada_s", s(c, "prog"));
                    d.addProperty("fmarcada_real_s", s(c, "real"));
                    d.addProperty("estado", s(c, "ntipo"));
                    d.addProperty("cestado", cestado(s(c, "ctipo")));
                    detalle.add(s(c, "orden"), d);
                }
                so.addProperty("detalle", detalle.toString());
                salida = so;
            }
            o.addProperty("salida_maquina", salida.toString());
            data.add(o);
        }
        return conData(true, data);
    }

    //endregion

    //region Alertas

    private JsonObject alerta(String calerta) {
        return buscar("alertas", "calerta", calerta);
    }

    private JsonObject histAlertas(Map<String, String> p) {
        JsonObject l = lineaPorBasedato(p.get("basedato"));
        JsonObject m = l == null ? null : maquina(s(l, "linea"), p.getOrDefault("cmaqcliente", ""));
        if (!lineaDelToken(p, l) || m == null) {
            return conData(false, new JsonArray());
        }
        JsonObject tipos = datos.getAsJsonObject("tipos_evento");
        JsonArray data = new JsonArray();
        if ("eventos".equals(p.get("ha_tipo"))) {
            Set<String> vistos = new TreeSet<>();
            for (JsonElement e : m.getAsJsonArray("eventos")) {
                vistos.add(s(e.getAsJsonObject(), "cevento"));
            }
            for (String ce : vistos) {
                JsonObject o = new JsonObject();
                o.addProperty("cevento", ce);
                o.addProperty("nombre_evento", tipos.get(ce).getAsString());
                data.add(o);
            }
            return conData(true, data);
        }
        String cevento = p.getOrDefault("cevento", "");
        for (JsonElement e : lista("alertas")) {
            JsonObject a = e.getAsJsonObject();
            if (!s(a, "linea").equals(s(l, "linea")) || !s(a, "maquina").equals(s(m, "numero"))
                    || !entre(cuando(a, "inicio"), p.get("fdesde"), p.get("fhasta"))
                    || (!cevento.isEmpty() && !s(a, "cevento").equals(cevento))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("calerta", s(a, "calerta"));
            o.addProperty("nombre_evento", tipos.get(s(a, "cevento")).getAsString());
            o.addProperty("fecha_inicio_alerta", cuando(a, "inicio"));
            o.add("fecha_fin_alerta", a.get("fin").isJsonNull() ? JsonNull.INSTANCE
                    : new com.google.gson.JsonPrimitive(cuando(a, "fin")));
            o.addProperty("latitud_alerta", s(a, "lat"));
            o.addProperty("longitud_alerta", s(a, "lon"));
            o.addProperty("velocidad_alerta", s(a, "velocidad"));
            o.addProperty("angulo_alerta", s(a, "angulo"));
            o.addProperty("valor_alerta", s(a, "valor"));
            o.addProperty("html_color_linea", s(l, "color"));
            o.addProperty("alerta_cconfirmada", a.get("confirmada").getAsInt());
            data.add(o);
        }
        return conData(true, data);
    }

    private JsonObject cev(Map<String, String> p) {
        JsonObject a = alerta(p.getOrDefault("cevemaq_alerta", ""));
        JsonObject l = lineaPorBasedato(p.get("basedato"));
        if (a == null || !lineaDelToken(p, l) || !s(a, "linea").equals(s(l, "linea"))) {
            return ok(false);
        }
        a.addProperty("confirmada", 1);
        return ok(true);
    }

    /** 0 for an unconfirmed alert, 1 once confirmed. */
    public synchronized int confirmada(String calerta) {
        return alerta(calerta).get("confirmada").getAsInt();
    }

    //endregion

    //region Salidas

    private JsonObject tarjetas(Map<String, String> p) {
        JsonObject l = linea(p.get("linea"));
        if (!lineaDelToken(p, l) || !s(l, "basedato").equals(p.get("bdato"))) {
            return conData(false, new JsonArray());
        }
        JsonObject data = new JsonObject();
        for (String n : csv(p.get("inumeros"))) {
            List<JsonObject> ts = salidas(s(l, "linea"), n, p.getOrDefault("fecha", ""));
            if (ts.isEmpty()) {
                continue;
            }
            JsonArray arr = new JsonArray();
            for (JsonObject t : ts) {
                JsonObject o = new JsonObject();
                int ok = 0, ab = 0, sd = 0, bad = 0;
                JsonArray det = new JsonArray();
                for (JsonElement e : t.getAsJsonArray("controles")) {
                    JsonObject c = e.getAsJsonObject();
                    switch (s(c, "ctipo")) {
                        case "1": ok++; break;
                        case "-2": ab++; break;
                        case "-3": sd++; break;
                        default: bad++;
                    }
                    JsonObject d = new JsonObject();
                    d.addProperty("VORDEN", s(c, "orden"));
                    d.addProperty("NCONTROL", s(c, "nombre"));
                    d.addProperty("SENTIDO", s(c, "sentido"));
                    d.addProperty("LAT1", s(c, "lat1"));
                    d.addProperty("LON1", s(c, "lon1"));
                    d.addProperty("LAT2", s(c, "lat2"));
                    d.addProperty("LON2", s(c, "lon2"));
                    d.addProperty("HORAPROGRA", s(c, "prog"));
                    d.addProperty("HORAREAL", s(c, "real"));
                    d.addProperty("MULTA", s(c, "multa"));
                    d.addProperty("CTIPO", s(c, "ctipo"));
                    d.addProperty("NTIPO", s(c, "ntipo"));
                    det.add(d);
                }
                o.addProperty("CA_TARJETASALIDA", s(t, "id"));
                o.addProperty("HORA", s(t, "hora"));
                o.addProperty("MAQUINA", n);
                o.addProperty("CVARIANTE", s(t, "cvariante"));
                o.addProperty("CONDUCTOR", s(t, "conductor"));
                o.addProperty("CCONTROLES", det.size());
                o.addProperty("CCOK", ok);
                o.addProperty("CCAB", ab);
                o.addProperty("CCSD", sd);
                o.addProperty("CCBAD", bad);
                o.addProperty("MULTA", s(t, "multa"));
                o.addProperty("MULTAP", s(t, "multap"));
                o.addProperty("MULTAE", s(t, "multae"));
                o.add("DETALLE", det);
                arr.add(o);
            }
            JsonObject g = new JsonObject();
            g.addProperty("CSALIDAS", String.valueOf(ts.size()));
            g.add("SALIDAS", arr);
            data.add(n, g);
        }
        return conData(true, data.size() == 0 ? new JsonArray() : data);
    }

    //endregion

    //region Boletero

    private JsonObject tipoBoleto(String id) {
        return buscar("tipos_boleto", "id", id);
    }

    /** Tickets of a line, of one machine unless null, sold in [desde, hasta]. */
    private List<JsonObject> boletos(String linea, String maquina, String desde, String hasta) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : lista("boletos")) {
            JsonObject b = e.getAsJsonObject();
            if (s(b, "linea").equals(linea) && (maquina == null || s(b, "maquina").equals(maquina))
                    && entre(cuando(b, "hora"), desde, hasta)) {
                l.add(b);
            }
        }
        return l;
    }

    private int valor(JsonObject boleto) {
        return tipoBoleto(s(boleto, "tipo")).get("valor").getAsInt();
    }

    private JsonObject boleteroInfo(Map<String, String> p) {
        JsonObject l = linea(p.get("linea"));
        JsonObject r;
        List<JsonObject> vendidos = new ArrayList<>();
        if (lineaDelToken(p, l) && s(l, "basedato").equals(p.get("bdato"))) {
            vendidos = boletos(s(l, "linea"), p.getOrDefault("maquina", ""), p.get("desde"), p.get("hasta"));
            r = ok(true);
        } else {
            r = ok(false);
        }
        JsonArray data = new JsonArray();
        JsonArray cortados = new JsonArray();
        JsonArray porcentajes = new JsonArray();
        JsonArray mejores = new JsonArray();
        JsonArray peores = new JsonArray();
        if (!vendidos.isEmpty()) {
            int total = 0;
            for (JsonObject b : vendidos) {
                total += valor(b);
            }
            JsonObject d = new JsonObject();
            d.addProperty("VENTABOLETOS", String.valueOf(total));
            d.addProperty("CANTIDADBOLETOS", String.valueOf(vendidos.size()));
            data.add(d);
            int indice = 1;
            for (JsonElement e : lista("tipos_boleto")) {
                JsonObject t = e.getAsJsonObject();
                int conteo = 0;
                for (JsonObject b : vendidos) {
                    if (s(b, "tipo").equals(s(t, "id"))) {
                        conteo++;
                    }
                }
                if (conteo == 0) {
                    continue;
                }
                JsonObject c = new JsonObject();
                c.addProperty("INDICE", String.valueOf(indice++));
                c.addProperty("ID", s(t, "id"));
                c.addProperty("NOMBRE", s(t, "nombre"));
                c.addProperty("VALOR", String.valueOf(conteo * t.get("valor").getAsInt()));
                c.addProperty("COLOR", s(t, "color"));
                c.addProperty("CONTEO", String.valueOf(conteo));
                cortados.add(c);
                JsonObject v = new JsonObject();
                v.addProperty("PORCENTAJE", Math.round(100f * conteo / vendidos.size()));
                v.addProperty("NOMBRE", s(t, "nombre"));
                v.addProperty("COLOR", s(t, "color"));
                porcentajes.add(v);
            }
            // Rankings of the line's machines by their sales in the same range.
            List<Object[]> ranking = new ArrayList<>();
            for (JsonObject m : maquinas(s(l, "linea"))) {
                int suma = 0;
                for (JsonObject b : boletos(s(l, "linea"), s(m, "numero"), p.get("desde"), p.get("hasta"))) {
                    suma += valor(b);
                }
                ranking.add(new Object[]{suma, m});
            }
            ranking.sort((a, b) -> (Integer) b[0] - (Integer) a[0]);
            for (int i = 0; i < ranking.size(); i++) {
                mejores.add(top(i + 1, ranking.get(i)));
                peores.add(top(i + 1, ranking.get(ranking.size() - 1 - i)));
            }
        }
        r.add("DATA", data);
        r.add("BOLETOCORTADOS", cortados);
        r.add("TOP_PEORES", peores);
        r.add("TOP_MEJORES", mejores);
        r.add("VENTA_BOLETOS", porcentajes);
        return r;
    }

    private static JsonObject top(int indice, Object[] fila) {
        JsonObject m = (JsonObject) fila[1];
        JsonObject o = new JsonObject();
        o.addProperty("INDICE", String.valueOf(indice));
        o.addProperty("SUMA", String.valueOf(fila[0]));
        o.addProperty("PATENTE", s(m, "patente"));
        o.addProperty("NUMERO", s(m, "numero"));
        o.addProperty("ESTADO", s(m, "estado"));
        o.addProperty("ID", s(m, "numero"));
        o.addProperty("NUMERO_BOLETERO", s(m, "imei"));
        return o;
    }

    private JsonObject detalleBoletero(Map<String, String> p) {
        JsonObject l = linea(p.get("linea"));
        JsonArray data = new JsonArray();
        int total = 0;
        boolean ok = lineaDelToken(p, l) && s(l, "basedato").equals(p.get("bdato"));
        if (ok) {
            String tipo = p.getOrDefault("tipoBoleto", "");
            for (JsonObject b : boletos(s(l, "linea"), p.getOrDefault("boletero", ""), p.get("desde"), p.get("hasta"))) {
                if (!tipo.isEmpty() && !s(b, "tipo").equals(tipo)) {
                    continue;
                }
                JsonObject m = maquina(s(l, "linea"), s(b, "maquina"));
                JsonObject o = new JsonObject();
                o.addProperty("ID_BOLETO", s(b, "id"));
                o.addProperty("NOMBRE_BOLETO", s(tipoBoleto(s(b, "tipo")), "nombre"));
                o.addProperty("PATENTE", s(m, "patente"));
                o.addProperty("MAQUINA", s(m, "numero"));
                o.addProperty("T_INICIO", s(b, "t_inicio"));
                o.addProperty("LATITUD", s(b, "lat"));
                o.addProperty("LONGITUD", s(b, "lon"));
                o.addProperty("VALOR", String.valueOf(valor(b)));
                o.addProperty("FECHA_VENTA", cuando(b, "hora"));
                o.addProperty("ESTADO_BOLETERO", String.valueOf(!s(m, "estado").equals("3")));
                o.addProperty("IMEI", s(m, "imei"));
                data.add(o);
                total += valor(b);
            }
        }
        JsonObject r = conData(ok, data);
        JsonObject totalV = new JsonObject();
        totalV.addProperty("TOTAL_V", String.valueOf(total));
        JsonObject venta = new JsonObject();
        venta.add("", totalV);
        r.addProperty("VENTABOLETO", venta.toString());
        return r;
    }

    //endregion

    //region Pagos

    private JsonObject lineasPagos(Map<String, String> p) {
        JsonObject prop = propietario(p.getOrDefault("rut", ""));
        JsonArray data = new JsonArray();
        if (prop != null) {
            for (JsonElement id : prop.getAsJsonArray("lineas")) {
                JsonObject l = linea(id.getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("linea", s(l, "linea"));
                o.addProperty("nombre_linea", s(l, "nombre"));
                data.add(o);
            }
        }
        return conData(prop != null, data);
    }

    private boolean esIngreso(String item) {
        return datos.getAsJsonObject("items_pago").getAsJsonArray("ingreso").toString().contains("\"id\":\"" + item + "\"");
    }

    /** Payments of a line whose date starts with prefijo ("yyyy", "yyyy-MM" or "yyyy-MM-dd"). */
    private List<JsonObject> pagos(String linea, String prefijo) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : lista("pagos")) {
            JsonObject pg = e.getAsJsonObject();
            if (s(pg, "linea").equals(linea) && cuando(pg, "hora").startsWith(prefijo)) {
                l.add(pg);
            }
        }
        return l;
    }

    private static int abonado(JsonObject pago) {
        int a = 0;
        for (JsonElement e : pago.getAsJsonArray("abonos")) {
            a += e.getAsJsonObject().get("monto").getAsInt();
        }
        return a;
    }

    /** Income and expense totals of the payments, as RESUMEN and RESUMEN_DETALLE_ANIO give them. */
    private JsonObject totales(List<JsonObject> pagos) {
        int[] t = new int[4];
        for (JsonObject pg : pagos) {
            int k = esIngreso(s(pg, "item")) ? 0 : 2;
            t[k] += pg.get("monto").getAsInt();
            t[k + 1] += abonado(pg);
        }
        JsonObject o = new JsonObject();
        o.addProperty("pago_ingreso", t[0]);
        o.addProperty("abono_ingreso", t[1]);
        o.addProperty("diferencia_ingreso", t[0] - t[1]);
        o.addProperty("pago_egreso", t[2]);
        o.addProperty("abono_egreso", t[3]);
        o.addProperty("diferencia_egreso", t[2] - t[3]);
        return o;
    }

    private JsonObject resumen(Map<String, String> p) {
        JsonObject l = linea(p.get("linea"));
        if (!lineaDelRut(p.get("rut"), l)) {
            return conData(false, new JsonArray());
        }
        JsonObject data = new JsonObject();
        data.add("AYER", totales(pagos(s(l, "linea"), fecha(-1))));
        data.add("HOY", totales(pagos(s(l, "linea"), fecha(0))));
        data.add("MENSUAL", totales(pagos(s(l, "linea"), fecha(0).substring(0, 7))));
        JsonObject r = conData(true, data);
        r.addProperty("MES", MESES[Calendar.getInstance().get(Calendar.MONTH)]);
        return r;
    }

    private JsonObject resumenDetalle(Map<String, String> p) {
        JsonObject l = linea(p.get("linea"));
        if (l == null) {
            return conData(false, new JsonArray());
        }
        JsonObject items = datos.getAsJsonObject("items_pago");
        if ("CABEZERA".equals(p.get("tipo_detalle"))) {
            if (!lineaDelRut(p.get("rut"), l)) {
                return conData(false, new JsonArray());
            }
            JsonArray maqs = new JsonArray();
            for (JsonObject m : maquinas(s(l, "linea"))) {
                maqs.add(s(m, "numero"));
            }
            JsonObject data = new JsonObject();
            data.add("MAQS", maqs);
            data.add("I_ITEMS", itemsPago(items.getAsJsonArray("ingreso")));
            data.add("E_ITEMS", itemsPago(items.getAsJsonArray("egreso")));
            return conData(true, data);
        }
        List<String> maquinas = csv(p.get("inumero_in"));
        List<String> itemsIn = csv(p.get("items_in"));
        JsonArray data = new JsonArray();
        for (JsonObject pg : pagos(s(l, "linea"), p.getOrDefault("fecha_dia", "-"))) {
            if (!maquinas.contains(s(pg, "maquina")) || !itemsIn.contains(s(pg, "item"))) {
                continue;
            }
            JsonArray abonos = new JsonArray();
            for (JsonElement e : pg.getAsJsonArray("abonos")) {
                JsonObject a = new JsonObject();
                a.addProperty("fecha_abono", cuando(e.getAsJsonObject(), "hora"));
                a.addProperty("monto_abono", e.getAsJsonObject().get("monto").getAsInt());
                abonos.add(a);
            }
            JsonObject o = new JsonObject();
            o.addProperty("id_pago", s(pg, "id"));
            o.addProperty("fecha_pago", cuando(pg, "hora"));
            o.addProperty("monto_pago", pg.get("monto").getAsInt());
            o.addProperty("nombre_item_pago", nombreItem(s(pg, "item")));
            o.addProperty("inumero", s(pg, "maquina"));
            o.addProperty("abono_pago", abonado(pg));
            o.addProperty("detalle_abono", abonos.toString());
            data.add(o);
        }
        return conData(true, data);
    }

    private static JsonArray itemsPago(JsonArray items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = new JsonObject();
            o.addProperty("id_item_pago", s(e.getAsJsonObject(), "id"));
            o.addProperty("nombre_item_pago", s(e.getAsJsonObject(), "nombre"));
            a.add(o);
        }
        return a;
    }

    private String nombreItem(String id) {
        JsonObject items = datos.getAsJsonObject("items_pago");
        for (String k : Arrays.asList("ingreso", "egreso")) {
            for (JsonElement e : items.getAsJsonArray(k)) {
                if (s(e.getAsJsonObject(), "id").equals(id)) {
                    return s(e.getAsJsonObject(), "nombre");
                }
            }
        }
        return "";
    }

    private JsonObject resumenDetalleAnio(Map<String, String> p) {
        JsonObject l = linea(p.get("linea"));
        if (!lineaDelRut(p.get("rut"), l)) {
            return conData(false, new JsonArray());
        }
        if ("ANIO".equals(p.get("tipo_detalle"))) {
            Set<String> anios = new TreeSet<>();
            for (JsonObject pg : pagos(s(l, "linea"), "")) {
                anios.add(cuando(pg, "hora").substring(0, 4));
            }
            JsonArray data = new JsonArray();
            for (String a : anios) {
                JsonObject o = new JsonObject();
                o.addProperty("anio", a);
                data.add(o);
            }
            return conData(true, data);
        }
        String anio = p.getOrDefault("anio", "");
        Map<String, JsonObject> meses = new LinkedHashMap<>();
        for (int m = 1; m <= 12; m++) {
            List<JsonObject> delMes = pagos(s(l, "linea"), String.format("%s-%02d", anio, m));
            if (!delMes.isEmpty()) {
                meses.put(MESES[m - 1], totales(delMes));
            }
        }
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonObject> e : meses.entrySet()) {
            data.add(e.getKey(), e.getValue());
        }
        return conData(true, data.size() == 0 ? new JsonArray() : data);
    }

    //endregion
}
