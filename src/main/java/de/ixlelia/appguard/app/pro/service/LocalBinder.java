/*
 * Binder that carries a JobService and returns it from getService(), so a caller holding this
 * object can use the service directly.
 */
package de.ixlelia.appguard.app.pro.service;

import android.os.Binder;

public class LocalBinder extends Binder
{
    final JobService service;


    public LocalBinder(final JobService service)
    {
        this.service = service;
    }


    public JobService getService()
    {
        return service;
    }

}
