/*
 * Loops for ever, sleeping a minute and then reloading ADataBaseConnection's definitions, so the
 * first reload comes a minute after start.
 */
package kohler.oncue.midtierservice.pump;

import java.util.logging.Level;
import java.util.logging.Logger;

import kohler.oncue.midtierservice.ADataBaseConnection;

/**
 * Reloads the parameter and event definitions once a minute.
 */
public class ParameterPump implements Runnable {

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(60000);
            } catch (InterruptedException ex) {
                // An interrupt is only logged; the reload still runs and the loop goes on.
                Logger.getLogger(ParameterPump.class.getName()).log(Level.SEVERE, null, ex);
            }
            ADataBaseConnection.updateParameterDefinition();
        }
    }
}
