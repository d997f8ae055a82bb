/*
 * Defines what a device CLI protocol must provide: the raw command text for a command ID,
 * line-by-line decoding of device output into a ResponseCLI, a completion flag, the echo prompt
 * and version queries.
 */
package com.st.mtt.rfthreadstandard.api;

import com.st.mtt.rfthreadstandard.api802154.ResponseCLI;

public interface API {

    public String getAPIVersion();

    public String getAPIRaw(String commandID);

    public ResponseCLI decodAPIResp(String eventFromDevice);

    public boolean isRespComplete();

    public String getEchoIdentifier();

    public void terminate();
    
    public void setNewPhyValidCli(Boolean value);
    
    public Boolean getNewPhyValidCli();

}
