/*
 * Turns command-completion events into model updates: the constructor builds one ResultListener,
 * and each event it handles is unpacked from its DTCommand source into an id, result, error and
 * COM PORT value, which go to the shared Model and are logged.
 */
package com.st.mtt.bletoolgenericui;

import com.st.mtt.datatreatmentapi.command.DTCmdParameter;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.command.DTCommandResultEvent;
import com.st.mtt.datatreatmentapi.command.DTCommandResultEventListener;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommandListener  {

    private static final Logger logger = LogManager.getLogger(CommandListener.class.getName());
    private final Model genericModel;

    /**
     * Created once in the constructor; as an inner-class instance it writes to this object's
     * genericModel.
     */
    DTCommandResultEventListener myResultListener;

    public CommandListener(Model model) {
        genericModel =model;
        myResultListener = new ResultListener();
    }


    public class ResultListener implements DTCommandResultEventListener {
        @Override
        public void dtCommandResult(DTCommandResultEvent e) {
            // Stays empty when no parameter is named exactly COM PORT; if several match, the last
            // one wins.
            String comPort = "";
            String commandName = ((DTCommand) e.getSource()).getId();
            String commandResult = ((DTCommand) e.getSource()).getResult();
            String error = ((DTCommand) e.getSource()).getError();
            List<DTCmdParameter> params = ((DTCommand) e.getSource()).getParameters();
            for(DTCmdParameter param:params)
                if(param.getName().equals("COM PORT"))
                    comPort = param.getValue();

            // An id that matches no command string becomes CommandType.DEFAULT rather than
            // failing.
            genericModel.setCommandResult(CommandType.getEnum(commandName), commandResult, comPort, error);
            logger.info("Command Result received for command " +((DTCommand) e.getSource()).getId() + "  -- Result: " +
                    commandResult);
        }
    }

}
