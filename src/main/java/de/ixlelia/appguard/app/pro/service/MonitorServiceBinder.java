/*
 * Receives logMessage calls through the binder stub and passes each message, with the caller's pid
 * from getCallingPid(), to MonitorService for checking and storing.
 */
package de.ixlelia.appguard.app.pro.service;

import com.srt.appguard.monitor.log.Message;

class MonitorServiceBinder extends com.srt.appguard.ipc.binder.MonitorServiceStub
{
    final MonitorService service;

    MonitorServiceBinder(final MonitorService service)
    {
        this.service = service;
    }

    @Override
    public void logMessage(final Message message)
    {
        service.logMessage(message, getCallingPid());
    }
}
