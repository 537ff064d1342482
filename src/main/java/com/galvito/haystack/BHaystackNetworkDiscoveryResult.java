package com.galvito.haystack;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One device found by network discovery, identified by its address and description.
 */
public class BHaystackNetworkDiscoveryResult extends BComponent {
        public BHaystackNetworkDiscoveryResult() {
        }

        // <editor-fold defaultstate="collapsed" desc=" Property: address ">

        public String getAddress() {
                return getString(address);
        }

        public void setAddress(String v) {
                setString(address, v, null);
        }

        public static final Property address = newProperty(0, "", null);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Property: description ">

        public String getDescription() {
                return getString(description);
        }

        public void setDescription(String v) {
                setString(description, v, null);
        }

        public static final Property description = newProperty(0, "", null);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Type ">

        @Override
        public Type getType() {
                return TYPE;
        }

        public static final Type TYPE = Sys.loadType(BHaystackNetworkDiscoveryResult.class);
        // </editor-fold>
}
