package kohler.oncue.midtierservice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The tests' view of the database: a known set of definitions and devices, and plain queries.
 */
class Database {

    static void reset() throws Exception {
        for (String table : new String[]{"devices", "deviceconnectionlog", "hoststatelog", "parameterdefinitions", "deviceparameters", "deviceeventlog", "deviceactivealerts", "requests"}) {
            query("delete from " + table);
        }
        query("delete from eventdefinitions where eventid <> 327");
        query("insert into eventdefinitions (id, eventid) values (2, 33), (3, 34)");
        query("insert into parameterdefinitions (id, pdiid, typeName, divider) values (1, 2, 'UInt16', 10), (2, 3, 'Int32', 100),"
                + " (3, 4, 'DateTime', 1), (4, 5, 'Boolean', 0), (5, 6, 'String', 1), (6, 7, 'Enum', 1), (7, 8, 'IPv4Address', 1),"
                + " (8, 9, 'Version', 1), (9, 10, 'Version16', 1), (10, 1001, 'String', 1), (11, 12, 'Whatever', 1), (12, 65535, 'Int16', NULL)");
        query("insert into devices (id, ipaddress, hostname) values (1, null, null), (5, null, null), (13, null, null),"
                + " (10, '127.0.0.1', 'other'), (11, '127.0.0.1', 'other'), (12, '127.0.0.1', 'other'), (14, '127.0.0.1', 'other'), (90, '127.0.0.1', ?)",
                java.net.InetAddress.getLocalHost().getHostName());
        ADataBaseConnection.updateParameterDefinition();
    }

    /**
     * Runs any statement; for a query, the first column of the first row as text ("null" where
     * there is none).
     */
    static String query(String sql, Object... params) throws Exception {
        try (Connection connection = ADataBaseConnection.getOneTimeConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            if (!statement.execute()) {
                return null;
            }
            ResultSet rs = statement.getResultSet();
            return rs.next() ? String.valueOf(rs.getString(1)) : "null";
        }
    }

    /**
     * Polls the query for up to five seconds, while the pumps write, until it gives the expected text.
     */
    static void expect(String expected, String sql, Object... params) throws Exception {
        String actual = query(sql, params);
        for (int i = 0; i < 50 && !expected.equals(actual); i++) {
            Thread.sleep(100);
            actual = query(sql, params);
        }
        org.junit.Assert.assertEquals(expected, actual);
    }
}
