/*
 * Acts as the Haystack device network: it keeps a connection state and turns connect, disconnect,
 * ping, reconnect and posted actions into work queued on the enclosing BHaystackDriver, which is
 * found by walking up the parent tree and then cached. Status changes drive that state: a healthy
 * status connects a disengaged network, while a down, disabled or faulted one disconnects an
 * engaged network. Enabling the network starts the local device's thread. started and stopped both
 * force the state back to disconnected and mark health down. Discovery is handed to
 * BHaystackNetworkDiscoveryJob, and performDiscover adds one fixed example result to a job.
 */
package com.galvito.haystack;

import com.galvito.haystack.message.NetworkConnectMessage;
import com.galvito.haystack.message.NetworkDisconnectMessage;
import com.galvito.haystack.message.NetworkPingMessage;
import com.galvito.haystack.server.BHaystackLocalDevice;
import com.galvito.haystack.util.BHaystackPollScheduler;
import com.galvito.haystack.util.BHaystackState;
import com.galvito.haystack.util.BHaystackTuningPolicyMap;
import com.tridium.util.ComponentTreeCursor;

import java.util.ArrayList;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.driver.point.BTuningPolicyMap;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nav.BINavNode;
import javax.baja.nre.util.Array;
import javax.baja.security.BPassword;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

public class BHaystackNetwork extends BDeviceNetwork {
        public BHaystackNetwork() {
        }

        // <editor-fold defaultstate="collapsed" desc=" Property: localDevice ">

        public BHaystackLocalDevice getLocalDevice() {
                return (BHaystackLocalDevice) get(localDevice);
        }

        public void setLocalDevice(BHaystackLocalDevice v) {
                set(localDevice, v, null);
        }

        /**
         * Holds the network's single local device; getNavChildren lists it first, ahead of the
         * monitor and the tuning policies.
         */
        public static final Property localDevice = BComplex.newProperty(0, new BHaystackLocalDevice(), null);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Property: userName ">

        public String getUserName() {
                return getString(userName);
        }

        public void setUserName(String v) {
                setString(userName, v, null);
        }

        public static final Property userName = newProperty(0, "", null);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Property: pass ">

        /**
         * Get the {@code pass} property.
         *
         * @see BHaystackNetwork#pass
         */
        public BPassword getPass() {
                return (BPassword) get(pass);
        }

        /**
         * Set the {@code pass} property.
         *
         * @see BHaystackNetwork#pass
         */
        public void setPass(BPassword v) {
                set(pass, v, null);
        }

        /**
         * Slot for the {@code pass} property.
         *
         * @see BHaystackNetwork#getPass
         * @see BHaystackNetwork#setPass
         */
        public static final Property pass = newProperty(0, BPassword.DEFAULT, null);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Property: tuningPolicies ">

        public BTuningPolicyMap getTuningPolicies() {
                return (BTuningPolicyMap) get(tuningPolicies);
        }

        public void setTuningPolicies(BTuningPolicyMap v) {
                set(tuningPolicies, v, null);
        }

        public static final Property tuningPolicies = BComplex.newProperty(0, new BHaystackTuningPolicyMap(), null);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Property: pollScheduler ">

        public BHaystackPollScheduler getPollScheduler() {
                return (BHaystackPollScheduler) get(pollScheduler);
        }

        public void setPollScheduler(BHaystackPollScheduler v) {
                set(pollScheduler, v, null);
        }

        public static final Property pollScheduler = BComplex.newProperty(0, new BHaystackPollScheduler(), null);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Property: state ">

        public BHaystackState getState() {
                return (BHaystackState) get(state);
        }

        public void setState(BHaystackState v) {
                set(state, v, null);
        }

        /**
         * Starts disconnected. started and stopped reset it to disconnected, and doConnect and
         * doDisconnect move it to connecting or disconnecting before they queue their messages.
         */
        public static final Property state = newProperty(67, BHaystackState.disconnected, null);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Action: connect ">

        public void connect() {
                invoke(connect, null, null);
        }

        public static final Action connect = newAction(Flags.HIDDEN, null);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Action: disconnect ">

        public void disconnect() {
                invoke(disconnect, null, null);
        }

        public static final Action disconnect = newAction(Flags.HIDDEN, null);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Action: enable ">

        public void enable() {
                invoke(enable, null, null);
        }

        /**
         * Flagged ASYNC, so an invocation goes through post, which this class queues on the driver
         * as an Invocation instead of running it on the caller's thread.
         */
        public static final Action enable = newAction(Flags.ASYNC, null);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Action: disable ">

        public void disable() {
                invoke(disable, null, null);
        }

        public static final Action disable = newAction(Flags.ASYNC, null);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Action: reconnect ">

        public void reconnect() {
                invoke(reconnect, null, null);
        }

        /**
         * Has no ASYNC flag, so it runs on the invoking thread, but doReconnect only queues the
         * work and returns at once.
         */
        public static final Action reconnect = newAction(0, null);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Action: submitDiscoveryJob ">

        public BOrd submitDiscoveryJob() {
                return (BOrd) invoke(submitDiscoveryJob, null, null);
        }

        /**
         * Returns the ord of the submitted job, so a caller can follow the job's progress.
         */
        public static final Action submitDiscoveryJob = newAction(Flags.HIDDEN, null);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Type ">

        @Override
        public Type getType() {
                return TYPE;
        }

        public static final Type TYPE = Sys.loadType(BHaystackNetwork.class);
        // </editor-fold>

        // Local devices may not be added as ordinary children of the
        // network.
        public boolean isChildLegal(BComponent child) {
                // Does not consult super, so every other child type is accepted by this check.
                return !(child instanceof BHaystackLocalDevice);
        }

        // Include the local device, monitor and tuning policies in the
        // nav children of this BHaystackNetwork object.
        public BINavNode[] getNavChildren() {
                // Invoke the super getNavChildren to retieve all other children
                // of this component
                BINavNode[] kids = super.getNavChildren();

                // Create an Array of INavNodes
                Array acc = new Array(BINavNode.class);

                // Add the LocalDevice to the Array
                acc.add(getLocalDevice());

                // Add all other children to the Array.
                acc.add(getMonitor());
                acc.add(getTuningPolicies());
                // Ordinary children follow the three fixed entries, in the order super returns
                // them.
                for (int i = 0; i < kids.length; i++)
                        acc.add(kids[i]);

                // Return the Array
                return (BINavNode[]) acc.trim();
        }

        /**
         * Connects once the station reaches steady state unless the state already counts as
         * engaged. started also calls this when the network starts after steady state has been
         * reached.
         */
        public void atSteadyState() throws Exception {
                super.atSteadyState();
                if (!getState().isEngaged())
                        connect();
        }

        public void changed(Property p, Context c) {
                super.changed(p, c);
                // Skips changes made while decoding and while the component is not running, so
                // loading a saved station does not trigger connects or disconnects.
                if ((c != Context.decoding) && isRunning())
                        if (p == status) {
                                // Any one of down, disabled, fault or fatal fault counts as
                                // unhealthy. For example, a connected network whose status turns
                                // to fault gets disconnect invoked, provided its state counts as
                                // engaged.
                                if (!isDown() && !isDisabled() && !isFault() && !isFatalFault()) {
                                        if (getState().isDisengaged())
                                                connect();
                                } else {
                                        if (getState().isEngaged())
                                                disconnect();
                                }
                        } else if (p == enabled && getEnabled()) {
                                // Reacts only when enabled turns true. Turning it false does not
                                // stop the thread here.
                                getLocalDevice().startThread();
                        }
        }

        /////////////////////////////////////////////////////////////////
        // Actions
        /////////////////////////////////////////////////////////////////

        public void doConnect() {
                // Returns quietly when already engaged, disabled or in fatal fault, so a repeated
                // connect queues no second message.
                if (getState().isEngaged() || isDisabled() || isFatalFault())
                        return;
                // Only connecting is set here. This method never sets connected; that is left to
                // the queued message.
                setState(BHaystackState.connecting);
                enqueue(new NetworkConnectMessage(this));
        }

        public void doDisconnect() {
                // A network that is already disengaged queues nothing.
                if (getState().isDisengaged())
                        return;
                setState(BHaystackState.disconnecting);
                enqueue(new NetworkDisconnectMessage(this));
        }

        public void doDisable() {
                setEnabled(false);
        }

        public void doEnable() {
                setEnabled(true);
        }

        public void doPing() {
                // Pings are ignored until the station reaches steady state.
                if (!Sys.atSteadyState())
                        return;
                // Connected sends a ping and disconnected starts a connect; every other state,
                // such as connecting or disconnecting, does nothing.
                if (getState().isConnected())
                        enqueue(new NetworkPingMessage(this));
                else if (getState().isDisconnected())
                        connect();
        }

        /**
         * doConnect is called directly rather than through connect(), so its checks on engaged
         * state, disabled and fatal fault still run after the disconnect has executed.
         */
        public void doReconnect() {
                // One queued run disconnects and then connects, so the driver's pool can't finish
                // the connect before the disconnect on another of its threads.
                enqueue(() -> { new NetworkDisconnectMessage(this).execute(); doConnect(); });
        }

        public BOrd doSubmitDiscoveryJob(Context cx) {
                // The returned ord comes from submitting the job under the given context.
                return new BHaystackNetworkDiscoveryJob(this).submit(cx);
        }

        /////////////////////////////////////////////////////////////////
        // Implementation
        /////////////////////////////////////////////////////////////////

        /*
         * Hand the runnable to the driver's queue.
         */
        public void enqueue(Runnable r) {
                // Requires the network to sit under a BHaystackDriver. Otherwise getDriver returns
                // null and this call throws NullPointerException.
                getDriver().enqueue(r);
        }

        /*
         * Get all devices under the network.
         */
        public ArrayList getAllDevices() {
                ArrayList list = new ArrayList();
                // Walks the component tree below this network and collects each BHaystackDevice it
                // reaches, so devices inside folders are included. The list is untyped.
                ComponentTreeCursor cur = new ComponentTreeCursor(this, BHaystackDevice.TYPE, null);
                while (cur.next(BHaystackDevice.class))
                        list.add(cur.get());
                return list;
        }

        /**
         * Tells the device manager which folder type to create under this network.
         */
        public Type getDeviceFolderType() {
                return BHaystackDeviceFolder.TYPE;
        }

        public Type getDeviceType() {
                return BHaystackDevice.TYPE;
        }

        /*
         * Lookup parent tree for driver object.
         */
        private BHaystackDriver driver;
        public BHaystackDriver getDriver() {
                // The first driver found is cached for good. While none is found the field stays
                // null, so the search runs again on every call.
                if (driver == null) {
                        for (BComplex c = getParent(); c != null; c = c.getParent()) {
                                if (c instanceof BHaystackDriver) {
                                        driver = (BHaystackDriver) c;
                                        break;
                                }
                        }
                }
                return driver;
        }

        /**
         * Registers this network as a service of its own type.
         */
        public Type[] getServiceTypes() {
                return new Type[] { TYPE };
        }

        /*
         * Disconnect hook; does nothing here.
         */
        public void performDisconnect() throws Exception {
        }

        /*
         * Connect hook; does nothing here.
         */
        public void performConnect() throws Exception {
        }

        /*
         * Ping hook; does nothing here.
         */
        public void performPing() throws Exception {
        }

        /*
         * Reports a single example discovery result.
         */
        public void performDiscover(BHaystackNetworkDiscoveryJob job) throws Exception {
                /*
                 * Set address and description to identify the device.
                 */
                BHaystackNetworkDiscoveryResult res = new BHaystackNetworkDiscoveryResult();
                res.setAddress("Example Address");
                res.setDescription("Example Description");

                // The display name is slot-escaped so it can serve as the result's key.
                job.addResult(SlotPath.escape("Example Name") + "?", res);

                // Advances the job's progress after the single result is added.
                job.progress();
        }

        public IFuture post(Action a, BValue arg, Context cx) {
                // Returns null, so a caller gets no future to wait on; completion happens later on
                // the driver's queue.
                getDriver().enqueue(new Invocation(this, a, arg, cx));
                return null;
        }

        //////////////////////////////////////////////////////////////
        // Stopped/Started
        //////////////////////////////////////////////////////////////

        public void started() throws Exception {
                // Errors from resetting state or health are swallowed, so super.started still
                // runs.
                try {
                        setState(BHaystackState.disconnected);
                        getHealth().setDown(true);
                } catch (Exception e) {
                }
                // When the station is already at steady state, the network starts its connect
                // logic and asks the driver to update its thread count now, because it will not
                // wait for a steady-state callback.
                if (Sys.atSteadyState()) {
                        atSteadyState();
                        getDriver().updateMaxThreads();
                }
                super.started();
        }

        public void stopped() throws Exception {
                // Errors are swallowed here too, so super.stopped always runs.
                try {
                        setState(BHaystackState.disconnected);
                        getHealth().setDown(true);
                } catch (Exception e) {
                }
                super.stopped();
        }

        public String toString(Context cx) {
                // A blank cause is dropped after trimming. A cause of "timeout" gives "timeout"
                // followed by a space and the status text.
                String s = getFaultCause().trim();
                if (s.length() > 0)
                        return s + " " + getStatus().toString(cx);
                else
                        return getStatus().toString(cx);
        }
}
