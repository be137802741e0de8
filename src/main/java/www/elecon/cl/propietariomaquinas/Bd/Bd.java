/*
 * Wraps one SQLite database file, propbd.db at schema version 2, for the sync tasks and screens of
 * the app. A caller constructs Bd with a Context and calls abrir to open it for writing or
 * reading. It then runs raw SQL through Bd_query, Bd_query_select or Bd_query_transaccion,
 * optionally between beginTransaction, setTransactionSuccessful and endTransaction, and finally
 * calls close. The inner SQLiteHelper creates the four tables on first open and rebuilds the
 * messages table on upgrade. The opened handle lives in the BD field, which every query method
 * uses, so abrir must come first.
 */
package www.elecon.cl.propietariomaquinas.Bd;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public	class Bd {

	//-------------------------------
	//Tablas
	public final static String ID_TABLA_LINEAS = "lineas";
	public final static String ID_TABLA_MAQUINAS = "maquinas";
	public final static String ID_TABLA_BOLETERO = "boletero";
	public final static String ID_TABLA_MENSAJES = "mensajes";
	//--------------------------------
	// nombre y versión de la Bd
	private static final int VERSION_DB = 2;
	private static final String NOMBRE_DB = "propbd.db";
	//---------------------------

	private Context CTX;
	private SQLiteHelper SqlHelper;
	private SQLiteDatabase BD;

	public Bd(Context c) {
		CTX = c;
	}

	/**
	 * Each call builds a new helper. Only the exact strings "Escribir" and "Leer" open the
	 * database; any other value leaves BD as it was, which is null on a fresh instance, so later
	 * queries would fail. Returns this so abrir can be chained after the constructor.
	 */
	public Bd abrir(String tipoAccion) {
//		creamos o abrimos la Db
		SqlHelper = new SQLiteHelper(CTX, NOMBRE_DB, null, VERSION_DB);
		if (tipoAccion.equals("Escribir")) {
//			abrimos la Db para escribir
			BD = SqlHelper.getWritableDatabase();
		} else if (tipoAccion.equals("Leer")) {
//			abrimos la Db para Leer
			BD = SqlHelper.getReadableDatabase();
		}
		return this;
	}

//	Cerramos la db
	public Bd close() {
		// Returns null rather than this, so the result cannot be used to keep working with the
		// instance.
		BD.close();
		return null;
	}
//	ejecutamos querys
	public Cursor Bd_query(String tipo,String query) {
		// Only "TRANSACCION" (execSQL, result null) and "SELECT" (a Cursor the caller must close)
		// are acted on. Any other tipo, or an SQLException, also yields null, so a null result
		// does not tell a failed statement from a successful one.
		try{
    		if(tipo.equals("TRANSACCION")){
				BD.execSQL(query);
				return null;
    		}
    		else if(tipo.equals("SELECT")){
    			return BD.rawQuery(query, null);
    		}
        }
        catch(SQLException e){
			e.printStackTrace();
        }
      return null;
	}

	/**
	 * This method, setTransactionSuccessful and endTransaction forward to SQLiteDatabase and must
	 * be called in that order, with endTransaction always reached. Each returns null.
	 */
	public Bd beginTransaction(){
		BD.beginTransaction();
		return null;
	}
	public  SQLiteStatement compileStatement(String sql){
		return BD.compileStatement(sql);
	}

	public Bd setTransactionSuccessful(){
		BD.setTransactionSuccessful();
		return null;
	}
	public Bd endTransaction(){
		BD.endTransaction();
		return null;
	}

//	ejecutamos select
	public Cursor Bd_query_select(String consulta){
		try{
			return BD.rawQuery(consulta, null);
		}catch(SQLException e){
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Unlike Bd_query, this reports failure: true once execSQL returns, false when it throws an
	 * SQLException.
	 */
	public Boolean Bd_query_transaccion(String consulta){
		try{
			BD.execSQL(consulta);
			return true;
		}catch(SQLException e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Opens or creates propbd.db through SQLiteOpenHelper and holds the CREATE statements that
	 * onCreate and onUpgrade run.
	 */
	public  class SQLiteHelper extends SQLiteOpenHelper {
//		Definimos las tablas

		String sqlCreate_LINEAS =
		"CREATE TABLE "+ ID_TABLA_LINEAS+
								" (" +
								"linea TEXT, " +
								"nombre_linea TEXT," +
								"servidor_linea TEXT,"+
								"basedato_linea TEXT"+
								")";


		String sqlCreate_MAQUINAS =
				"CREATE TABLE "+ ID_TABLA_MAQUINAS+
						" (" +
						"linea TEXT, " +
						"inumero TEXT"+
						")";


		/**
		 * The substring(1) drops the leading space, giving "valor TEXT,". Every column of this
		 * table is TEXT.
		 */
		String sqlCreate_BOLETERO =
				"CREATE TABLE "+ ID_TABLA_BOLETERO+
						" (" +
						"indice TEXT, " +
						"id TEXT, " +
						"nombre TEXT,"+
						" valor TEXT,".substring(1)+
						"color TEXT,"+
						"conteo TEXT"+
						" )";


		String sqlCreate_MENSAJES =
						"CREATE TABLE " + ID_TABLA_MENSAJES +
								" (" +
								"CID_MD INTEGER, " +
								"CID_M INTEGER, " +
								"CID_D INTEGER," +
								"LEIDO_M TEXT," +
								"TITULO_M TEXT," +
								"SUBTITULO_M TEXT," +
								"CUERPO_M TEXT," +
								"FECHA_M TEXT" +
								")";
		public SQLiteHelper(Context contexto, String nombre,
				SQLiteDatabase.CursorFactory factory, int version) {
				super(contexto, nombre, factory, version);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
//			creamos las tablas en la primera vercion
			db.execSQL(sqlCreate_LINEAS);
			db.execSQL(sqlCreate_MAQUINAS);
			db.execSQL(sqlCreate_BOLETERO);
			db.execSQL(sqlCreate_MENSAJES);
		}

//Actualizacion de la base de datos
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Only a move to version 2 acts here: mensajes is dropped and recreated, losing its
			// rows, while the other three tables keep their data.
			if(newVersion==2){
				db.execSQL("DROP TABLE IF EXISTS "+ID_TABLA_MENSAJES);
				db.execSQL(sqlCreate_MENSAJES);
			}
		}
	}
}
