/*
 * Runs discovery for one Haystack network. doDiscover refuses to start unless the network is
 * connected, reports 5 percent progress and hands itself to a NetworkDiscoveryMessage queued
 * through the network's enqueue. Any error on the way, including a missing network, ends the job
 * through failed.
 */
package com.galvito.haystack;

import com.galvito.haystack.message.NetworkDiscoveryMessage;
import com.galvito.haystack.util.BHaystackDiscoveryJob;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHaystackNetworkDiscoveryJob
        extends BHaystackDiscoveryJob {
        /**
         * Leaves network null. doDiscover on such a job throws NullPointerException, which the
         * catch turns into a failed job.
         */
        public BHaystackNetworkDiscoveryJob() {
        }

        public BHaystackNetworkDiscoveryJob(BHaystackNetwork network) {
                super(network);
                this.network = network;
        }

        /////////////////////////////////////////////////////////////////
        // Action Implementation
        /////////////////////////////////////////////////////////////////

        public void doDiscover() {
                try {
                        // Only the connected state is accepted; connecting or disconnecting
                        // networks fail the job as well.
                        if (!network.getState().isConnected())
                                throw new IllegalStateException("Network is not attached");
                        // Progress is reported before queuing, because the message runs later on
                        // the driver's queue while this method returns at once.
                        progress(5);
                        network.enqueue(new NetworkDiscoveryMessage(network, this));
                } catch (Throwable t) {
                        failed(t);
                }
        }

        private BHaystackNetwork network;
        /////////////////////////////////////////////////////////////////
        // Miscellaneous
        /////////////////////////////////////////////////////////////////

        public BHaystackNetwork getNetwork() {
                return network;
        }

        ////////////////////////////////////////////////////////////////
        // Type
        ////////////////////////////////////////////////////////////////

        public Type getType() {
                return TYPE;
        }

        public static final Type TYPE = Sys.loadType(BHaystackNetworkDiscoveryJob.class);

}
