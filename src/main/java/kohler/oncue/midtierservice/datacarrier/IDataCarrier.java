package kohler.oncue.midtierservice.datacarrier;

import java.sql.Connection;

/**
 * Data from a device, queued to be written to the database by a pump.
 */
public interface IDataCarrier {

    public void save(Connection connection) throws Exception;
}
