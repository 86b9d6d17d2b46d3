CREATE TABLE devices (id INT PRIMARY KEY, ipaddress VARCHAR(45), hostname VARCHAR(255), subscribecompleted DATETIME);
CREATE TABLE deviceconnectionlog (id INT AUTO_INCREMENT PRIMARY KEY, device_id INT, connection_count INT, hostname VARCHAR(255),
    logged TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE hoststatelog (id INT AUTO_INCREMENT PRIMARY KEY, hostname VARCHAR(255), state VARCHAR(255), detail TEXT,
    logged TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
CREATE PROCEDURE log_host_state(IN p_hostname VARCHAR(255), IN p_state VARCHAR(255), IN p_detail TEXT)
    INSERT INTO hoststatelog (hostname, state, detail) VALUES (p_hostname, p_state, p_detail);
CREATE TABLE parameterdefinitions (id INT PRIMARY KEY, pdiid INT, typeName VARCHAR(32), divider INT, displayName VARCHAR(255),
    unitName VARCHAR(32));
CREATE VIEW host_view_parameter_definition AS SELECT id, pdiid, typeName, divider, displayName, unitName FROM parameterdefinitions;
CREATE TABLE eventdefinitions (id INT PRIMARY KEY, eventid INT, displayName VARCHAR(255));
CREATE VIEW host_view_event_definition AS SELECT id, eventid, displayName FROM eventdefinitions;
INSERT INTO eventdefinitions (id, eventid, displayName) VALUES (1, 327, 'Device disconnected');
CREATE TABLE deviceparameters (device_id INT, parameterdefinition_id INT, value VARCHAR(255), PRIMARY KEY (device_id, parameterdefinition_id));
CREATE TABLE deviceeventlog (id INT AUTO_INCREMENT PRIMARY KEY, device_id INT, eventdefinition_id INT, active BOOLEAN,
    logged TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE deviceactivealerts (device_id INT, eventdefinition_id INT);
CREATE TABLE requests (id INT AUTO_INCREMENT PRIMARY KEY, device_id INT, pdiid INT, value VARCHAR(255), status INT DEFAULT 0, result SMALLINT);
