/*
 * Keeps the database side of the mid-tier service: a static cache of parameter definitions read
 * from host_view_parameter_definition, and a keyed pool of MySQL JDBC connections built from a
 * properties file. The definitions are held twice, keyed by row id and by pdiid. The static
 * initializer loads them once. updateParameterDefinition later reloads them into the same map
 * objects and then asks EventCarrier to refresh event definitions. The two conversion helpers look
 * up a PdiType by pdiid and hand bytes or text to its DataType with the stored divider. Each new
 * connection rereads the configuration file first.
 */
package kohler.oncue.midtierservice;

import exception.SendRequestException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import kohler.oncue.midtierservice.datacarrier.EventCarrier;
import kohler.oncue.midtierservice.datacarrier.ParameterCarrier;
import kohler.oncue.midtierservice.datatype.DataType;

public abstract class ADataBaseConnection {

    /**
     * One parameter definition: an id, the DataType chosen from the type name, a divider passed to
     * that DataType on every conversion, and display and unit text. What id holds depends on the
     * map: in the pdiid-keyed map it is the row id, and in the row-id-keyed map it is the pdiid.
     */
    public static class PdiType implements Serializable {

        private final int id;
        private final DataType datatype;
        private final int divider;
        private final String displayName;
        private final String unitName;

        public PdiType(int id, String typename, int divider, String displayName, String unitName) {
            this.id = id;
            this.displayName = displayName;
            this.unitName = unitName;

            // Signed and unsigned names share one DataType, so "UInt16" converts like "Int16". Any
            // other name, including "Unkown", falls to DataType.Unkown. A null typename makes this
            // switch throw NullPointerException.
            switch (typename) {
                case "Int16":
                case "UInt16":
                    datatype = DataType.Int16;
                    break;
                case "Int32":
                case "UInt32":
                    datatype = DataType.Int32;
                    break;
                case "DateTime":
                    datatype = DataType.DateTime;
                    break;
                case "Boolean":
                    datatype = DataType.Boolean;
                    break;
                case "String":
                    datatype = DataType.String;
                    break;
                case "Enum":
                    datatype = DataType.Enum;
                    break;
                case "IPv4Address":
                    datatype = DataType.IPv4Address;
                    break;
                case "Version":
                    datatype = DataType.Version;
                    break;
                case "Version16":
                    datatype = DataType.Version16;
                    break;
                case "ProductId":
                    datatype = DataType.ProductId;
                    break;
                default:
                    datatype = DataType.Unkown;
                    break;
            }
            this.divider = divider;
        }

        public int getId() {
            return id;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getUnitName() {
            return unitName;
        }

        public String toString(byte[] bytes) {
            return datatype.toString(bytes, divider);
        }

        public byte[] toBytes(String strValue) throws SendRequestException {
            return datatype.toBytes(strValue, divider);
        }
    }
    /**
     * Keyed by 16-bit pdiid and read by getPdiMap, getParameterType and both conversion helpers.
     * Because both maps are ConcurrentHashMap, updateParameterDefinition can edit them in place
     * while other threads read.
     */
    private static Map<Integer, PdiType> pdiToParameterDefinations = new ConcurrentHashMap<>();
    private static Map<Integer, PdiType> parameterDefinationsToPdi = new ConcurrentHashMap<>();

    static {
        // Runs once at class load, using the connection cached under key 1. If the query throws,
        // both maps stay empty and the failure is only logged. If it fails partway, the maps keep
        // the rows read so far.
        try (Connection connection = getMyConnection(1)) {
            ResultSet rs = connection.prepareStatement("SELECT * FROM host_view_parameter_definition").executeQuery();

            // Fresh maps replace the field initializers' maps. Key 0 is seeded with an
            // Unkown-typed definition, so a pdiid 0 lookup finds an entry unless a table row with
            // pdiid 0 overwrites it.
            parameterDefinationsToPdi = new ConcurrentHashMap<>();
            pdiToParameterDefinations = new ConcurrentHashMap<>();
            pdiToParameterDefinations.put(0, new PdiType(0, "Unkown", 1, null, null));

            while (rs.next()) {
                int id = rs.getInt("id");
                // The cast keeps only the low 16 bits, signed: 1001 stays 1001, 40000 becomes
                // -25536 and 70000 becomes 4464. When two rows collide after the cast, only the
                // later one stays in the pdiid-keyed map.
                int pdiId = (short) rs.getInt("pdiid");
                String typeName = rs.getString("typeName");

                String displayName = rs.getString("displayName");
                String unitName = rs.getString("unitName");
                // Rows with pdiid 1001 convert as ProductId whatever typeName the table holds.
                if (1001 == pdiId) {
                    typeName = "ProductId";
                }


                int divider = rs.getInt("divider");
                // getInt reads SQL NULL as 0, so both a NULL divider and a zero divider are stored
                // as 1.
                if (0 == divider) {
                    divider = 1;
                }
                // Each row goes into both maps with key and id swapped. A row with id 7 and pdiid
                // 1001 becomes 7 → PdiType(1001, …) here, and 1001 → PdiType(7, …) on the next
                // line.
                parameterDefinationsToPdi.put(id, new PdiType(pdiId, typeName, divider, displayName, unitName));
                pdiToParameterDefinations.put(pdiId, new PdiType(id, typeName, divider, displayName, unitName));
            }
        } catch (Exception ex) {
            Logger.getLogger(ParameterCarrier.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Drops the pool entry that getMyConnection(1) made above, whose connection the try block
        // has already closed. The pool field declared further down has no initializer, so this
        // assignment survives class initialization.
        connectionPool = new Hashtable<>();
    }

    /**
     * Returns the live map, not a copy, so holders see later reloads.
     */
    public static Map<Integer, PdiType> getPdiMap() {
        return pdiToParameterDefinations;
    }

    /**
     * Reloads through the cached key-1 connection, which is not closed here; only the statement
     * is. New entries are built in local maps first, so a failed query or read leaves the shared
     * maps untouched and is only logged. The shared maps are then edited in place rather than
     * replaced, so references from getPdiMap stay current.
     */
    public static void updateParameterDefinition() {
        try (PreparedStatement statement = getMyConnection(1).prepareStatement("SELECT * FROM host_view_parameter_definition")) {

            ResultSet rs = statement.executeQuery();

            Map<Integer, PdiType> parameterToPdi = new Hashtable<>();
            Map<Integer, PdiType> pdiToParameter = new Hashtable<>();
            pdiToParameter.put(0, new PdiType(0, "Unkown", 1, null, null));

            while (rs.next()) {
                int id = rs.getInt("id");
                int pdiId = (short) rs.getInt("pdiid");
                String typeName = rs.getString("typeName");
                String displayName = rs.getString("displayName");
                String unitName = rs.getString("unitName");
                if (1001 == pdiId) {
                    typeName = "ProductId";
                }

                int divider = rs.getInt("divider");
                if (0 == divider) {
                    divider = 1;
                }
                parameterToPdi.put(id, new PdiType(pdiId, typeName, divider, displayName, unitName));
                pdiToParameter.put(pdiId, new PdiType(id, typeName, divider, displayName, unitName));
            }

            // Only keys missing from the new load are removed before putAll. A key present in both
            // loads is therefore never absent during the update, and key 0 is always kept because
            // the local map seeds it.
            Set<Integer> tobeRemoved = new HashSet<>(parameterDefinationsToPdi.keySet());
            tobeRemoved.removeAll(parameterToPdi.keySet());
            for (Integer i : tobeRemoved) {
                parameterDefinationsToPdi.remove(i);
            }
            parameterDefinationsToPdi.putAll(parameterToPdi);

            tobeRemoved = new HashSet<>(pdiToParameterDefinations.keySet());
            tobeRemoved.removeAll(pdiToParameter.keySet());
            for (Integer i : tobeRemoved) {
                pdiToParameterDefinations.remove(i);
            }
            pdiToParameterDefinations.putAll(pdiToParameter);
        } catch (Exception ex) {
            Logger.getLogger(ParameterCarrier.class.getName()).log(Level.SEVERE, null, ex);
        }
        //update event definition too
        EventCarrier.updateEventDefinition();
    }

    /**
     * Each construction swaps the shared static properties for an empty set; the next fetchConfig
     * refills them from the file.
     */
    public ADataBaseConnection() {
        databaseServerProperties = new Properties();
    }

    /**
     * Opens a new connection outside the pool on every call. The caller owns it and must close it,
     * as DataTransmitQueue does with try-with-resources.
     */
    public static Connection getOneTimeConnection() throws Exception {
        fetchConfig();
        return DriverManager.getConnection("jdbc:mysql://" + databaseServerProperties.getProperty("server") + "/" + databaseServerProperties.getProperty("database"), databaseServerProperties.getProperty("username"), databaseServerProperties.getProperty("password"));
    }

    /**
     * Returns null for an unknown pdiid rather than the key-0 entry.
     */
    public static PdiType getParameterType(int pdiId) {
        return pdiToParameterDefinations.get(pdiId);
    }
    /**
     * Shared by every connection path. Properties.load adds or overwrites keys but never clears
     * old ones.
     */
    static Properties databaseServerProperties;
    static Map<Object, Connection> connectionPool;

    /**
     * Returns the connection cached under obj. A new one is made when none is cached, the cached
     * one is closed, or isValid with a one-second timeout fails; in that last case the old
     * connection is closed first. Every caller using the same key shares the returned connection.
     */
    public static Connection getMyConnection(Object obj) throws Exception {
        if (null == connectionPool) {
            connectionPool = new Hashtable<>();
        }

        if (null == connectionPool.get(obj)) {
            fetchConfig();

            connectionPool.put(obj, DriverManager.getConnection("jdbc:mysql://" + databaseServerProperties.getProperty("server") + "/" + databaseServerProperties.getProperty("database"), databaseServerProperties.getProperty("username"), databaseServerProperties.getProperty("password")));
        } else if (connectionPool.get(obj).isClosed()) {
            fetchConfig();
            connectionPool.put(obj, DriverManager.getConnection("jdbc:mysql://" + databaseServerProperties.getProperty("server") + "/" + databaseServerProperties.getProperty("database"), databaseServerProperties.getProperty("username"), databaseServerProperties.getProperty("password")));

        } else if (!connectionPool.get(obj).isValid(1)) {
            connectionPool.get(obj).close();
            fetchConfig();
            connectionPool.put(obj, DriverManager.getConnection("jdbc:mysql://" + databaseServerProperties.getProperty("server") + "/" + databaseServerProperties.getProperty("database"), databaseServerProperties.getProperty("username"), databaseServerProperties.getProperty("password")));
        }

        return connectionPool.get(obj);
    }

    /**
     * Reads OncueDatabaseServer.txt, resolved against the working directory, into the shared
     * properties; server, database, username and password are read from it. An IOException becomes
     * a plain Exception with a fixed message. Close failures are only logged.
     */
    private static void fetchConfig() throws Exception {
        InputStream input = null;

        if (null == databaseServerProperties) {
            databaseServerProperties = new Properties();
        }

        try {
            input = new FileInputStream("OncueDatabaseServer.txt");
            databaseServerProperties.load(input);
        } catch (IOException ex) {
            throw new Exception("Cannot open and load database server properties file.");
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(ADataBaseConnection.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Null bytes give an empty string. Unlike the reverse helper, an unknown pdiid does not fail
     * but converts as DataType.Unkown with divider 1.
     */
    public static String toStringForHumanEyes(int parameterId, byte[] bytes) throws UnsupportedEncodingException {
        if (null == bytes) {
            return "";
        }

        String rv = "";
        if (pdiToParameterDefinations.containsKey(parameterId)) {
            PdiType type = pdiToParameterDefinations.get(parameterId);
            rv = type.toString(bytes);
        } else {
            rv = DataType.Unkown.toString(bytes, 1);
        }
        return rv;
    }

    /**
     * An unknown pdiid throws here. Conversion errors come from the DataType as
     * SendRequestException.
     */
    public static byte[] toBytesFromStringForHumanEyes(int parameterId, String strValue) throws Exception {
        if (pdiToParameterDefinations.containsKey(parameterId)) {
            final PdiType type = pdiToParameterDefinations.get(parameterId);
            return type.toBytes(strValue);
        } else {
            throw new Exception("Pdiid of " + parameterId + " doesn't exist in parameterdefinitions table.");
        }


    }
}
