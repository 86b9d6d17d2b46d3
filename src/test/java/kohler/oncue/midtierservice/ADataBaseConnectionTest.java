/*
 * Checks ADataBaseConnection's conversions between display text and device bytes for every type in
 * both directions, its rejection rules, and the reload of parameter and event definitions. The
 * database is prepared once by Database.reset. VALUES feeds both round-trip tests, so each row
 * must decode to exactly its text and encode to exactly its bytes.
 */
package kohler.oncue.midtierservice;

import static kohler.oncue.midtierservice.ADataBaseConnection.toBytesFromStringForHumanEyes;
import static kohler.oncue.midtierservice.ADataBaseConnection.toStringForHumanEyes;
import static kohler.oncue.midtierservice.Database.query;
import static org.junit.Assert.*;

import exception.SendRequestException;
import java.io.File;
import java.net.URL;
import kohler.oncue.ConsoleHost;
import kohler.oncue.midtierservice.datacarrier.EventCarrier;
import kohler.power.respondprocessor.DeviceEvent;
import org.junit.BeforeClass;
import org.junit.Test;

public class ADataBaseConnectionTest {

    /**
     * pdiid, text and bytes, one of each type; 1001 is typed String in the table.
     */
    static final Object[][] VALUES = {
        {2, "240.5", bytes(0x09, 0x65)}, {3, "-0.02", bytes(0xFF, 0xFF, 0xFF, 0xFE)}, {4, "1970-01-02 00:01:00", bytes(0, 1, 0x51, 0xBC)},
        {5, "true", bytes(1)}, {6, "hé", bytes(0x68, 0xC3, 0xA9)}, {7, "-1", bytes(0xFF, 0xFF)}, {8, "192.168.1.20", bytes(192, 168, 1, 20)},
        {9, "1.2.3", bytes(1, 2, 3)}, {10, "1.10", bytes(0, 1, 0, 10)}, {1001, "00A1", bytes(0, 0xA1)}, {12, "0A FF", bytes(0x0A, 0xFF)}};

    /**
     * Casting keeps the low eight bits, so 0xFF becomes -1 and 192 becomes -64.
     */
    static byte[] bytes(int... values) {
        byte[] rv = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            rv[i] = (byte) values[i];
        }
        return rv;
    }

    @BeforeClass
    public static void definitions() throws Exception {
        Database.reset();
    }

    @Test
    public void decodesEachType() throws Exception {
        for (Object[] value : VALUES) {
            assertEquals(value[1], toStringForHumanEyes((Integer) value[0], (byte[]) value[2]));
        }
    }

    @Test
    public void encodesEachType() throws Exception {
        for (Object[] value : VALUES) {
            assertArrayEquals((byte[]) value[2], toBytesFromStringForHumanEyes((Integer) value[0], (String) value[1]));
        }
    }

    @Test
    public void conversionRules() throws Exception {
        // Each input breaks its own rule: too many decimals, 32768 over Int16, not a number, a
        // time before 1970, neither true nor false, three IPv4 parts, a part over 255, and an odd
        // count of hex digits.
        for (Object[] bad : new Object[][]{{2, "240.55"}, {2, "3276.8"}, {2, "abc"}, {4, "1969-12-31 23:59:59"}, {5, "yes"}, {8, "1.2.3"}, {8, "1.2.3.256"}, {12, "ABC"}}) {
            assertThrows(SendRequestException.class, () -> toBytesFromStringForHumanEyes((Integer) bad[0], (String) bad[1]));
        }
        // An unknown pdiid fails with some other exception when encoding, while decoding it falls
        // back to spaced hex.
        Exception unknown = assertThrows(Exception.class, () -> toBytesFromStringForHumanEyes(99, "1"));
        assertFalse(unknown instanceof SendRequestException);
        assertEquals("0A 01", toStringForHumanEyes(99, bytes(0x0A, 1)));
        // Null bytes decode to an empty string, any nonzero byte reads true, and text ends at the
        // first zero byte.
        assertEquals("", toStringForHumanEyes(2, null));
        assertEquals("true", toStringForHumanEyes(5, bytes(0, 2)));
        assertEquals("false", toStringForHumanEyes(5, bytes(0, 0)));
        assertEquals("hi", toStringForHumanEyes(6, bytes('h', 'i', 0, 'x')));
        // 65535 is kept under -1, and its NULL divider is taken as 1.
        assertNull(ADataBaseConnection.getParameterType(65535));
        assertEquals("-12", toStringForHumanEyes(-1, bytes(0xFF, 0xF4)));
    }

    @Test
    public void definitionsReload() throws Exception {
        // Adds definitions for pdiid 70 and event 70 under row id 20, then reloads so that both
        // caches see them.
        query("insert into parameterdefinitions (id, pdiid, typeName) values (20, 70, 'Int16')");
        query("insert into eventdefinitions (id, eventid) values (20, 70)");
        ADataBaseConnection.updateParameterDefinition();
        assertEquals(20, ADataBaseConnection.getParameterType(70).getId());
        // Saved while event 70 is defined, so a row for definition 20 with active 1 is written.
        new EventCarrier(new ConsoleHost.Device(40, null), new DeviceEvent(70, true)).save(ADataBaseConnection.getMyConnection(this));
        query("delete from parameterdefinitions where id = 20");
        query("delete from eventdefinitions where id = 20");
        ADataBaseConnection.updateParameterDefinition();
        assertNull(ADataBaseConnection.getParameterType(70));
        // After the definitions are removed and reloaded, this inactive event is dropped, so only
        // the first save remains, as 20:1.
        new EventCarrier(new ConsoleHost.Device(40, null), new DeviceEvent(70, false)).save(ADataBaseConnection.getMyConnection(this));
        assertEquals("20:1", query("select group_concat(eventdefinition_id, ':', active) from deviceeventlog where device_id = 40"));
    }

    @Test
    public void reloadAfterAFailedLoad() throws Exception {
        // A new loader's first connection finds no driver it may use: the load fails.
        URL[] path = {new File("target/classes").toURI().toURL(), com.mysql.cj.jdbc.Driver.class.getProtectionDomain().getCodeSource().getLocation()};
        // A loader whose parent sits above the system loader gives a separate copy of the class,
        // with its own static state.
        Class<?> type = new java.net.URLClassLoader(path, ClassLoader.getSystemClassLoader().getParent()).loadClass(ADataBaseConnection.class.getName());
        // Invoking the method initializes that copy, which runs its first load, and then reloads;
        // pdi 2 must have a type afterwards.
        type.getMethod("updateParameterDefinition").invoke(null);
        assertNotNull(type.getMethod("getParameterType", int.class).invoke(null, 2));
    }
}
