package com.galvito.haystack.device.ops;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tagdictionary.BTagDictionary;
import javax.baja.tagdictionary.BTagDictionaryService;

/**
 * Holds the default tag dictionary selection and its namespace.
 */
							public class BTagSyncConfig
    extends BComponent
{
//region Properties

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "defaultDictionary"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code defaultDictionary} property.
     * @see #getDefaultDictionary
     * @see #setDefaultDictionary
     */
    public static final Property defaultDictionary = newProperty(0, BDynamicEnum.DEFAULT, null);
    
    /**
     * Get the {@code defaultDictionary} property.
     * @see #defaultDictionary
     */
    public BEnum getDefaultDictionary() { return (BEnum)get(defaultDictionary); }
    
    /**
     * Set the {@code defaultDictionary} property.
     * @see #defaultDictionary
     */
    public void setDefaultDictionary(BEnum v) { set(defaultDictionary, v, null); }

////////////////////////////////////////////////////////////////
// Property "defaultNamespace"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code defaultNamespace} property.
     * @see #getDefaultNamespace
     * @see #setDefaultNamespace
     */
    public static final Property defaultNamespace = newProperty(Flags.READONLY, "", null);
    
    /**
     * Get the {@code defaultNamespace} property.
     * @see #defaultNamespace
     */
    public String getDefaultNamespace() { return getString(defaultNamespace); }
    
    /**
     * Set the {@code defaultNamespace} property.
     * @see #defaultNamespace
     */
    public void setDefaultNamespace(String v) { setString(defaultNamespace, v, null); }

////////////////////////////////////////////////////////////////
// Property "defaultDictionaryOrd"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code defaultDictionaryOrd} property.
     * @see #getDefaultDictionaryOrd
     * @see #setDefaultDictionaryOrd
     */
    public static final Property defaultDictionaryOrd = newProperty(Flags.READONLY | Flags.HIDDEN, BDynamicEnum.DEFAULT, null);
    
    /**
     * Get the {@code defaultDictionaryOrd} property.
     * @see #defaultDictionaryOrd
     */
    public BEnum getDefaultDictionaryOrd() { return (BEnum)get(defaultDictionaryOrd); }
    
    /**
     * Set the {@code defaultDictionaryOrd} property.
     * @see #defaultDictionaryOrd
     */
    public void setDefaultDictionaryOrd(BEnum v) { set(defaultDictionaryOrd, v, null); }

////////////////////////////////////////////////////////////////
// Action "update"
////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code update} action.
     * @see #update()
     */
    public static final Action update = newAction(0, null);
    
    /**
     * Invoke the {@code update} action.
     * @see #update
     */
    public void update() { invoke(update, null, null); }

//endregion Properties

//region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BTagSyncConfig.class);

//endregion Type

//region Component Callbacks

    @Override
    public void changed(Property p, Context cx)
    {
        // Skipped until the component is running, so loading property values at startup does not
        // trigger range lookups or dictionary resolution.
        if (isRunning()) {
            if(p == defaultDictionary)
            {
                // The name and handle ranges are built in the same order, so the ordinal picked in
                // defaultDictionary selects the matching entry in defaultDictionaryOrd.
                setDefaultDictionaryOrd(getDefaultDictionaryOrd().getRange().get(getDefaultDictionary().getOrdinal()));
                updateNamespace();
            }
        }
    }

    /**
     * Rebuilds both choice lists from the dictionaries the service currently holds.
     */
    public void doUpdate()
    {
        updateDictionaryEnum();
    }
    
    @Override
	public void atSteadyState()
	{
		updateDictionaryEnum();

    	// Subscribing to the service lets later dictionary additions and removals rebuild the
    	// lists.
    	BTagDictionaryService tagService = (BTagDictionaryService)Sys.getService(BTagDictionaryService.TYPE);
    	subscriber.subscribe(tagService);
	}
    
    
//endregion Component Callbacks

//region Private Methods

    private void updateDictionaryEnum()
    {
        // Index 0 holds display names and index 1 holds escaped handle ords. Both put the
        // placeholder at ordinal 0.
        BDynamicEnum[] defaultEnum = makeDictionaryEnum();
    	// The selection is matched by its handle tag, not its ordinal, because ordinals shift when
    	// a dictionary is added or removed.
    	String curOrd = getDefaultDictionaryOrd().getTag();
    	if(defaultEnum[1].getRange().isTag(curOrd))
    	{
    		setDefaultDictionaryOrd(defaultEnum[1].getRange().get(curOrd));
    	    // Taking the name's ordinal from the handle range keeps the two properties in step.
    	    setDefaultDictionary(defaultEnum[0].getRange().get(getDefaultDictionaryOrd().getOrdinal()));
    	}
    	else
    	{
    		// The selected dictionary is gone, so fall back to the placeholder at ordinal 0 and
    		// clear the namespace.
    		setDefaultDictionary(defaultEnum[0]);
    		setDefaultDictionaryOrd(defaultEnum[1]);
    		setDefaultNamespace("");
    	}
    	updateNamespace();
    }
    
    private void updateNamespace()
    {
		// Ordinal 0 is the placeholder, so there is no dictionary to read a namespace from.
		if(getDefaultDictionary().getOrdinal() > 0)
		{
			setDefaultNamespace(getDictionary().getNamespace());
		}
		else
		{
			setDefaultNamespace("");
		}
	}

//endregion Private Methods

    public BTagDictionary getDictionary()
    {
        // Returns null while the placeholder is selected.
        if(getDefaultDictionary().getOrdinal() > 0)
        {
            // The tag holds the handle ord escaped for use as an enum tag. Unescaping restores it
            // before it is resolved against the station.
            String handle = SlotPath.unescape(getDefaultDictionaryOrd().getTag());
            BOrd ord = BOrd.make("station:|" + handle);
            return (BTagDictionary) ord.get(this);
        }
        return null;
    }
    
    /**
     * Ordinal 0 in both ranges is the placeholder. Later ordinals follow the order of the
     * service's children.
     */
    private BDynamicEnum[] makeDictionaryEnum()
    {
    	List<String> dictList = new LinkedList<>();
    	List<String> ordList = new LinkedList<>();
    	dictList.add(SlotPath.escape("No Dictionary Selected"));
    	ordList.add(SlotPath.escape("No Dictionary Selected"));

    	BTagDictionary[] dictionaries = getDictionaries();
    	Arrays.stream(dictionaries).forEach( dict ->  {
    		String ns = dict.getNamespace();
    		// Dictionaries with namespace "n" or "hs" are never offered and are not subscribed.
    		if(!"n".equals(ns) && !"hs".equals(ns))
    		{
    			// This subscription runs before the duplicate check, so a dictionary with a
    			// repeated name still reports its changes.
    			subscribe(dict);
	    		if(!dictList.contains(dict.getName()))
	    		{
		    		// Skip dictionaries whose name is already listed
		    		dictList.add(dict.getName());
		    		// Escaped so the handle ord is a valid enum tag; getDictionary unescapes it.
		    		ordList.add(SlotPath.escape(dict.getHandleOrd().toString()));
	    		}
    		}
    	});
    	
		BEnumRange nameRange = BEnumRange.make(dictList.toArray(new String[0]));
		BEnumRange ordRange = BEnumRange.make(ordList.toArray(new String[0]));
		return new BDynamicEnum[] {BDynamicEnum.make(0, nameRange), BDynamicEnum.make(0, ordRange)};
    }
    
    private BTagDictionary[] getDictionaries()
    {
    	BTagDictionaryService tagService = (BTagDictionaryService)Sys.getService(BTagDictionaryService.TYPE);
    	return tagService.getChildren(BTagDictionary.class);
    }
 
	private void subscribe(BTagDictionary tagDictionary)
    {
    	// Rebuilds run many times, and this check keeps each dictionary subscribed only once.
    	if(!subscriber.isSubscribed(tagDictionary))
    	{
    		subscriber.subscribe(tagDictionary);
    	}
    }

//region Inner Classes
    
    private class MySubscriber extends Subscriber
    {
    	public MySubscriber()
        {
        }

        // Events are told apart by their BComponentEvent id
        public void event(BComponentEvent e)
        {
            BComponent c = e.getSourceComponent();
            if (c instanceof BTagDictionaryService)
            {
                // Only property added and removed events from the service trigger a rebuild. A failure is printed rather
                // than thrown out of event delivery.
                if (e.getId() == BComponentEvent.PROPERTY_ADDED ||
                    e.getId() == BComponentEvent.PROPERTY_REMOVED)
                {
                    try
                    {
                    	updateDictionaryEnum();
                    }
                    catch(Exception x)
                    {
                        x.printStackTrace();
                    }
                }
            }
            else if (c instanceof BTagDictionary) 
            {
                // From a dictionary, a property change triggers a rebuild only for the namespace slot, while id
                // 13 always triggers one.
                if(e.getId() == BComponentEvent.PROPERTY_CHANGED)  {
                    	if(e.getSlotName().equals("namespace"))
                    	{
                    		updateDictionaryEnum();
                    	}
                } else if(e.getId() == 13) {
                		updateDictionaryEnum();
                }
            }
        }
    }
    
    /**
     * One subscriber serves the service and every dictionary, so isSubscribed covers all of them.
     */
    private MySubscriber subscriber = new MySubscriber();
    
//endregion Inner Classes
}
