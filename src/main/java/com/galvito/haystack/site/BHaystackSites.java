package com.galvito.haystack.site;

import com.galvito.haystack.BHaystackDevice;

import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Starts site discovery for the enclosing device and acts as the container for the discovery job.
 */
public class BHaystackSites extends BComponent {

    /*-

    class BHaystackSites
      extends BComponent
    {

      action submitDiscoveryJob() : BOrd
        flags { hidden }

    }

    -*/

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Action "submitDiscoveryJob"

    /**
     * Slot for the {@code submitDiscoveryJob} action.
     * @see #submitDiscoveryJob()
     * @see #doSubmitDiscoveryJob(Context)
     */
    public static final Action submitDiscoveryJob = newAction(Flags.HIDDEN, null);

    /**
     * Invoke the {@code submitDiscoveryJob} action.
     * @see #submitDiscoveryJob
     */
    public BOrd submitDiscoveryJob() { return (BOrd)invoke(submitDiscoveryJob, null, null); }

    //endregion Action "submitDiscoveryJob"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BHaystackSites.class);

    //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    public BOrd doSubmitDiscoveryJob(Context cx) {
        // This component is the container. A BHaystackDevice ancestor is required, because with
        // none the job constructor throws when it reads the network.
        return (new BHaystackSiteDiscoveryJob(this.getHaystackDevice(), this)).submit(cx);
    }


    /**
     * Walks up from this component, itself included, and caches the first BHaystackDevice it
     * finds. A null result is not cached.
     */
    public BHaystackDevice getHaystackDevice() {
        if (this.device == null) {
            BComplex cur = this;
            while (cur != null) {
                if (cur instanceof BHaystackDevice) {
                    this.device = (BHaystackDevice) cur;
                    break;
                }
                cur = cur.getParent();
            }
        }
        return device;
    }

    private BHaystackDevice device = null;


}
