/*
 * Edits a BGalvitoTimeRange through a Workbench field editor. Loading splits the value's string
 * encoding into widget settings, and saving rebuilds a string from those settings. doLoadValue
 * parses the encoding with BGalvitoTimeRange.parseParts, turns codes into display labels through
 * the static map and alignMap tables, and fills the matching widgets. It then links child events
 * to setModified, and some of them to viewModified. viewModified runs toggleWidgetVisibility,
 * which shows only the group for the chosen type and resizes any enclosing dialog. doSaveValue
 * maps the chosen label back to a code, appends the widget values and passes the string to
 * BGalvitoTimeRange.make.
 */
package com.galvito.haystack.history.ui;

import com.galvito.haystack.history.BGalvitoTimeRange;
import com.galvito.haystack.history.Duration;

import java.util.TreeMap;

import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BTextDropDown;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Workbench field editor for BGalvitoTimeRange. One type drop-down selects which widget group
 * applies: the start/end pane, a count with a unit, the from/to controls, or nothing for fixed
 * ranges.
 */
public class BGalvitoTimeRangeFe
        extends BWbFieldEditor {

    /**
     * Argument-less action that the type drop-down, the offset checkbox and the to-type drop-down
     * fire through links, so the visible widget group is recomputed after each of those changes.
     */
    public static final Action viewModified = newAction(0, null);

    public void viewModified() {
        // Framework dispatch of this action ends in doViewModified.
        invoke(viewModified, null, null);
    }

    /**
     * Get the slot object type.
     */
    public Type getType() {
        return TYPE;
    }

    /**
     * Type.
     */
    public static final Type TYPE = Sys.loadType(BGalvitoTimeRangeFe.class);

    /**
     * Bootstrapping constructor.
     */
    public BGalvitoTimeRangeFe() {
        // Widgets are built here so every widget field is set before any value is loaded.
        makeWidgets();
    }

    public void doViewModified() {
        toggleWidgetVisibility();
    }

    public void toggleWidgetVisibility() {
        boolean from = false;
        boolean tr = false;
        boolean constant = false;
        boolean pcn = false;
        boolean tmp;
        
        // The switch tests the first letter of the display label. Labels starting with 'T' other
        // than "Time Range", such as "Today" or "This Week", leave every flag false, so no group
        // shows. An "Error: ..." label matches no case and also hides every group.
        String s = (String)typeEd.getSelectedItem();

        switch (s.charAt(0)) {
        case 'T' : if (s.equals("Time Range")) tr = true; // show time range widgets, hide all others
                break;
        case 'A' : 
        case 'Y' :
        case 'M' :
        case 'W' :
        case 'L' : constant = true;  
                break;
        case 'C' :
        case 'P' :
        case 'N' : pcn = true;  
                break;
        case 'F' : from = true;  
                break;
        }
        
        // Showing or hiding trPane shows or hides the start label, both time editors and the
        // middle label together.
        trPane.setVisible(tr);
        
        pcnNum.setVisible(pcn);
        pcnUnit.setVisible(pcn);
        
        fromAlign.setVisible(from);
        fromOffset.setVisible(from);
        // The sign only matters when the offset box is checked, and a read-only editor keeps it off.
        fromSign.setEnabled(fromOffset.getSelected() && !isReadonly());
        fromSign.setVisible(from);
        // The offset's number and unit appear only for From with the offset box checked.
        tmp = from && fromOffset.getSelected();
        fromNum.setVisible(tmp);
        fromUnit.setVisible(tmp);
        toLabel.setVisible(from);
        fromToType.setVisible(from);
        // "Now" needs no duration, so the to-side number and unit are hidden for it.
        tmp = from && !fromToType.getSelectedItem().equals("Now");
        fromToNum.setVisible(tmp);
        fromToUnit.setVisible(tmp);

        // Walks every ancestor and resizes each BDialog found, because showing or hiding groups
        // changes the preferred size.
        for (BWidget p = this; p != null; p = p.getParentWidget())
            if (p instanceof BDialog)
                ((BDialog)p).setScreenSizeToPreferredSize();
    }
    
    protected void doLoadValue(BObject value, Context cx) throws Exception {
        // The string form is parsed here. Its first character also selects the switch case below.
        String s = value.toString(null);
        String[] arr;
        int i;

        try {
            arr = BGalvitoTimeRange.parseParts(s);
            // arr[0] is the type code, for example "previous", which map turns into the label
            // "Previous".
            typeEd.setSelectedItem((String)map.get(arr[0]));
        } catch (IllegalArgumentException e) {
            // Not an encoding: the default case shows it as an error.
            arr = null;
        }

        // Cases test the lowercase first letter of the raw encoding. A parse failure gives ' ',
        // which falls to the default case.
        switch (arr == null ? ' ' : s.charAt(0)) {
        case 'a' : break; // all
        case 't' :
        case 'y' :
        case 'm' :
        case 'w' :
        case 'l' : break; // constant so no parameters
        case 'c' : // currentXX
        case 'p' : // previousXX
        case 'n' : // nextXX
                if (s.equals("null")) break;
                // arr[1] is the count and arr[2] the unit code. map accepts singular and plural
                // codes, so "day" and "days" both select "Days".
                pcnNum.setText(arr[1]);
                pcnUnit.setSelectedItem((String)map.get(arr[2]));
                break;
        case 'f' : // from <align> [offset] To <Now|offset>
                int idx = 1;
                
                // arr[1] is an alignment word such as "Day", which alignMap shows as "Today".
                fromAlign.setSelectedItem((String)alignMap.get(arr[idx++]));
                
                // Any part other than "To" in this position is the optional offset duration, which
                // also checks the offset box.
                if (!arr[idx].equals("To")) {
                    fromOffset.setSelected(true);
                    Duration dur = Duration.make(arr[idx++]);
                    if (dur.negative) fromSign.setSelectedItem("-");
                    else fromSign.setSelectedItem("+");
                    // Only the largest nonzero field is shown. Whole weeks over 7 days become
                    // Weeks: 14 days show as 2 Weeks, while 7 days stay 7 Days because the test is
                    // "> 7".
                    if (dur.years > 0) {
                        fromNum.setText(dur.years + "");
                        fromUnit.setSelectedItem("Years");
                    } else
                    if (dur.months > 0) {
                        fromNum.setText(dur.months + "");
                        fromUnit.setSelectedItem("Months");
                    } else
                    if (dur.days > 0) {
                        if (dur.days > 7 && (dur.days % 7) == 0) {
                            fromNum.setText(dur.days / 7 + "");
                            fromUnit.setSelectedItem("Weeks");
                        } else {
                            fromNum.setText(dur.days + "");
                            fromUnit.setSelectedItem("Days");
                        }
                    } else
                    if (dur.hours > 0) {
                        fromNum.setText(dur.hours + "");
                        fromUnit.setSelectedItem("Hours");
                    } else
                    if (dur.minutes > 0) {
                        fromNum.setText(dur.minutes + "");
                        fromUnit.setSelectedItem("Minutes");
                    }
                } else fromOffset.setSelected(false);
                // skip the "To" part
                idx++;
                // "Now" ends the load for this case and leaves fromToNum and fromToUnit as they
                // were.
                if (arr[idx].equals("Now")) {
                    fromToType.setSelectedItem("Now");
                    break;
                }
                Duration dur = Duration.make(arr[idx]);
                // fromToType serves as both the sign and the "Now" choice.
                if (dur.negative) fromToType.setSelectedItem("-");
                else fromToType.setSelectedItem("+");
                // Same largest-field reduction as for the offset. Each branch breaks out of the
                // whole switch.
                if (dur.years > 0) {
                    fromToNum.setText(dur.years + "");
                    fromToUnit.setSelectedItem("Years");
                    break;
                }
                if (dur.months > 0) {
                    fromToNum.setText(dur.months + "");
                    fromToUnit.setSelectedItem("Months");
                    break;
                }
                if (dur.days > 0) {
                    if (dur.days > 7 && (dur.days % 7) == 0) {
                        fromToNum.setText(dur.days / 7 + "");
                        fromToUnit.setSelectedItem("Weeks");
                        break;
                    }
                    fromToNum.setText(dur.days + "");
                    fromToUnit.setSelectedItem("Days");
                    break;
                }
                if (dur.hours > 0) {
                    fromToNum.setText(dur.hours + "");
                    fromToUnit.setSelectedItem("Hours");
                    break;
                }
                if (dur.minutes > 0) {
                    fromToNum.setText(dur.minutes + "");
                    fromToUnit.setSelectedItem("Minutes");
                }
                break;
        default : // time range
                // A literal range is "<start>;<end>" with both ends in BAbsTime string form, the
                // only encoding that reaches this case.
                if (arr != null) {
                    typeEd.setSelectedItem("Time Range");
                    // The split is at the first ';'. The part before it is the start and the part
                    // after it is the end.
                    i = s.indexOf(';');
                    BAbsTime t = BAbsTime.NULL;
                    // decodeFromString on BAbsTime.NULL yields the decoded time. timeFacets make
                    // the editor show the date without the time zone.
                    trStart.loadValue(t.decodeFromString(s.substring(0, i)), timeFacets);
                    i++;
                    trEnd.loadValue(t.decodeFromString(s.substring(i)), timeFacets);
                    break;
                }
               // Unparseable text is added to the type list as "Error: <text>" and selected, so
               // the user sees the bad value in place of a type.
               String s2 = "Error: " + s;
               BList l2 = typeEd.getList();
               l2.addItem(s2);
               s = s2;
               typeEd.setSelectedItem(s);
               break;
        }        

        // Links are made after the widgets are filled. A true flag also routes the widget's events
        // to viewModified.
        link(typeEd, true);
        link(trStart);
        link(trEnd);
        link(pcnNum, false);
        link(pcnUnit, false);
        link(fromAlign, false);
        link(fromOffset, true);
        link(fromSign, false);
        link(fromNum, false);
        link(fromUnit, false);
        link(fromToType, true);
        link(fromToNum, false);
        link(fromToUnit, false);

        // Read-only state is applied before visibility, because toggleWidgetVisibility enables
        // fromSign from both isReadonly and the offset box.
        doSetReadonly(isReadonly());
        toggleWidgetVisibility();
    }

    protected BObject doSaveValue(BObject value, Context cx)
            throws Exception {
        // Turns the selected label back into its code, for example "Week To Date" into
        // "weekToDate".
        String s = (String)map.get(typeEd.getSelectedItem());
        StringBuffer buf;
        int num;

        switch (s.charAt(0)) {
            case 'c' : // current
            case 'p' : // previous
            case 'n' : // next
                // The All label maps to "null", which starts with 'n' and reaches this test,
                // giving BGalvitoTimeRange.NULL.
                if (s.equals("null")) return BGalvitoTimeRange.NULL;
                // Count and unit code are appended without separators: "Previous", "2", "Weeks"
                // give "previous2weeks".
                return BGalvitoTimeRange.make(s + pcnNum.getText().trim() + map.get(pcnUnit.getSelectedItem()));
            case 'a' : 
                return BGalvitoTimeRange.NULL; 
            case 't' : 
                // Other 't' codes such as "today" or "thisWeek" skip this return and fall through
                // to the constant case below.
                if (s.equals("timeRange"))
                    return BGalvitoTimeRange.make(trStart.saveValue().asSimple().encodeToString() +
                            ";" +
                            trEnd.saveValue().asSimple().encodeToString());
            case 'y' :     
            case 'm' :    
            case 'w' :     
            case 'l' :
                // A constant range is made from the bare code, for example "lastMonth".
                return BGalvitoTimeRange.make(s);
            case 'f':
                // Builds "from", the alignment word, an optional signed duration, "To", and then
                // "Now" or a duration. Today, checked, "-", 3, Weeks, To Now gives
                // "fromDay-P21DToNow".
                buf = new StringBuffer(s);
                buf.append(alignMap.get(fromAlign.getSelectedItem()));
                if (fromOffset.isSelected()) {
                    if (fromSign.getSelectedItem().equals("-")) buf.append('-');
                    buf.append("P");
                    // parseInt throws NumberFormatException for text that is not an integer.
                    num = Integer.parseInt(fromNum.getText().trim());
                    // Hours and minutes follow a 'T', as in ISO 8601 durations. 'M' before the T
                    // means months and after it means minutes. Weeks are written as num * 7 days.
                    if (fromUnit.getSelectedItem().equals("Years")) buf.append(num).append('Y');
                    else
                    if (fromUnit.getSelectedItem().equals("Months")) buf.append(num).append('M');
                    else
                    if (fromUnit.getSelectedItem().equals("Days")) buf.append(num).append('D');
                    else
                    if (fromUnit.getSelectedItem().equals("Weeks")) buf.append(num * 7).append('D');
                    else
                    if (fromUnit.getSelectedItem().equals("Hours")) buf.append('T').append(num).append('H');
                    else
                    if (fromUnit.getSelectedItem().equals("Minutes")) buf.append('T').append(num).append('M');
                }
                // "To" is always written, and doLoadValue relies on it as the divider.
                buf.append("To");
                if (fromToType.getSelectedItem().equals("Now")) {
                    buf.append("Now");
                } else {
                    // fromToType is "+" or "-" here. Only "-" adds a sign character.
                    if (fromToType.getSelectedItem().equals("-")) buf.append('-');
                    buf.append("P");
                    num = Integer.parseInt(fromToNum.getText().trim());
                    if (fromToUnit.getSelectedItem().equals("Years")) buf.append(num).append('Y');
                    else
                    if (fromToUnit.getSelectedItem().equals("Months")) buf.append(num).append('M');
                    else
                    if (fromToUnit.getSelectedItem().equals("Days")) buf.append(num).append('D');
                    else
                    if (fromToUnit.getSelectedItem().equals("Weeks")) buf.append(num * 7).append('D');
                    else
                    if (fromToUnit.getSelectedItem().equals("Hours")) buf.append('T').append(num).append('H');
                    else
                    if (fromToUnit.getSelectedItem().equals("Minutes")) buf.append('T').append(num).append('M');
                }
                // make receives the same encoding that doLoadValue parses.
                return BGalvitoTimeRange.make(buf.toString());
            default:
                // Reached for any code whose first letter has no case.
                throw new IllegalStateException("Field editor error");
        }                                                                 
    }

    protected void doSetReadonly(boolean readonly) {
        // Returns early while the widgets are not yet built.
        if (typeEd == null) return;

        fromAlign.setEnabled(!readonly);
        fromOffset.setEnabled(!readonly);
        fromSign.setEnabled(!readonly);
        fromNum.setEnabled(!readonly);;
        fromUnit.setEnabled(!readonly);;
        fromToType.setEnabled(!readonly);
        fromToNum.setEnabled(!readonly);
        fromToUnit.setEnabled(!readonly);
        pcnNum.setEnabled(!readonly);;
        pcnUnit.setEnabled(!readonly);;
        // The two time editors are field editors, so they take the read-only flag instead of being
        // disabled.
        trStart.setReadonly(readonly);
        trEnd.setReadonly(readonly);
        typeEd.setEnabled(!readonly);;        
    }
    
    // Layout:
    // TypeEd  PcnNum  PcnUnit  
    // "Start" TrStart " Up to but excluding " TrEnd
    // FromAlign  FromOffset FromSign FromNum FromUnit " To " FromToType FromToNum FromToUnit 
    void makeWidgets() {
        // One left-aligned flow pane holds every group. Visibility decides which group takes up
        // room.
        BFlowPane fp = new BFlowPane(BHalign.left);

        fp.add(null, typeEd = makeTypeEd());
        
        trPane = new BFlowPane(BHalign.left);
        trPane.add(null, new BLabel("Start"));
        trPane.add(null, trStart = makeTimeFE());
        trPane.add(null, new BLabel(" Up to but excluding "));
        trPane.add(null, trEnd = makeTimeFE());
        
        fp.add(null, trPane);

        fp.add(null, pcnNum = makeNumEd());
        fp.add(null, pcnUnit = makeUnitEd());

        fp.add(null, fromAlign = makeAlignEd());
        // The checkbox has no text. It sits between the alignment and the sign drop-downs.
        fp.add(null, fromOffset = new BCheckBox("", true));
        fp.add(null, fromSign = makeSignEd(false));
        fp.add(null, fromNum = makeNumEd());
        fp.add(null, fromUnit = makeUnitEd());
        fp.add(null, toLabel = new BLabel(" To "));
        fp.add(null, fromToType = makeSignEd(true));
        fp.add(null, fromToNum = makeNumEd());
        fp.add(null, fromToUnit = makeUnitEd());
        
        setContent(fp);
    }

    /**
     * Sub-editors report changes through both pluginModified and actionPerformed. Neither feeds
     * viewModified, since the times never change which group is shown.
     */
    private void link(BWbFieldEditor ed) {
        linkTo(null, ed, BWbFieldEditor.pluginModified, setModified);
        linkTo(null, ed, BWbFieldEditor.actionPerformed, setModified);
    }

    /**
     * Checkboxes report only actionPerformed. The offset box passes true because it shows or hides
     * the offset number and unit.
     */
    private void link(BCheckBox ed, boolean viewUpdate) {
        linkTo(null, ed, BCheckBox.actionPerformed, setModified);
        if (viewUpdate)
            linkTo(null, ed, BCheckBox.actionPerformed, viewModified);
        }

    /**
     * List drop-downs fire listActionPerformed and actionPerformed, so both are linked to catch a
     * change from the list or from the box.
     */
    private void link(BListDropDown ed, boolean viewUpdate) {
        linkTo(null, ed, BListDropDown.listActionPerformed, setModified);
        linkTo(null, ed, BListDropDown.actionPerformed, setModified);
        if (viewUpdate) {
            linkTo(null, ed, BListDropDown.listActionPerformed, viewModified);
            linkTo(null, ed, BListDropDown.actionPerformed, viewModified);
        }
    }

    /**
     * Text drop-downs also fire valueModified while text is typed, so typed counts mark the editor
     * modified.
     */
    private void link(BTextDropDown ed, boolean viewUpdate) {
        linkTo(null, ed, BTextDropDown.valueModified, setModified);
        linkTo(null, ed, BTextDropDown.actionPerformed, setModified);
        if (viewUpdate) {
            linkTo(null, ed, BTextDropDown.valueModified, viewModified);
            linkTo(null, ed, BTextDropDown.actionPerformed, viewModified);
        }
    }
    
    /**
     * These labels must match the alignMap keys, or saving appends null for the alignment word.
     */
    private BListDropDown makeAlignEd() {
        BListDropDown ret = new BListDropDown();
        BList l = ret.getList();
        
        l.addItem("This Minute");
        l.addItem("This Hour");
        l.addItem("Today");
        l.addItem("This Week");
        l.addItem("This Month");
        l.addItem("This Year");
        
        ret.setSelectedItem("Today");
        
        return ret;
    }

    private BTextDropDown makeNumEd() {
        // The drop-down is editable, so any count can be typed. The list only offers common
        // values, and doSaveValue parses whatever text is present.
        BTextDropDown ret = new BTextDropDown(true);
        
        ret.getEditor().setVisibleColumns(5);
        
        BList l = ret.getList();

        l.addItem("1");
        l.addItem("2");
        l.addItem("3");
        l.addItem("4");
        l.addItem("5");
        l.addItem("6");
        l.addItem("7");
        l.addItem("8");
        l.addItem("9");
        l.addItem("10");
        l.addItem("12");
        l.addItem("14");
        l.addItem("15");
        l.addItem("20");
        l.addItem("24");
        l.addItem("28");
        l.addItem("30");
        l.addItem("36");
        l.addItem("45");
        l.addItem("48");
        l.addItem("60");
        l.addItem("72");
        l.addItem("90");
        l.addItem("96");
        l.addItem("180");
        l.addItem("365");
        
        ret.setText("1");
        
        return ret;
    }

    /**
     * With "Now" the to-side defaults to "+". The offset sign has no "Now" and defaults to "-",
     * meaning before the aligned time.
     */
    private BListDropDown makeSignEd(boolean hasNow) {
        BListDropDown ret = new BListDropDown();
        BList l = ret.getList();

        l.addItem("+");
        l.addItem("-");
        if (hasNow) {
            l.addItem("Now");
            ret.setSelectedItem("+");
        } else ret.setSelectedItem("-");
        
        return ret;
    }
    
    // List drop down - Current, Previous, Next, TimeRange etc
    private BListDropDown makeTypeEd() {
        BListDropDown ret = new BListDropDown();
        BList l = ret.getList();

        l.addItem("From");
        l.addItem("Current");
        l.addItem("Previous");
        l.addItem("Next");
        l.addItem("Time Range");
        l.addItem("Week To Date");
        l.addItem("Month To Date");
        l.addItem("Year To Date");
        l.addItem("Today");
        l.addItem("Yesterday");
        l.addItem("This Week");
        l.addItem("Last Week");
        l.addItem("This Month");
        l.addItem("Last Month");
        l.addItem("This Year");
        l.addItem("Last Year");
        l.addItem("All");
        ret.setSelectedItem("Today");
        
        return ret;
    }

    private static BFacets makeTimeFacets() {
        // Shows the date and hides the time zone in both time editors.
        BFacets f = BFacets.make("showDate", BBoolean.TRUE);
        f = BFacets.make(f, "showTimeZone", BBoolean.FALSE);
        return f;
    }
    
    private BWbFieldEditor makeTimeFE() {
        // Both range ends start at the current time until a value is loaded.
        BAbsTime time = Clock.time();
        BWbFieldEditor val = BWbFieldEditor.makeFor(time);
        val.loadValue(time, timeFacets);       
        return val;
    }

    /**
     * These labels must match the string tests in doSaveValue and the keys in map.
     */
    private BListDropDown makeUnitEd() {
        BListDropDown ret = new BListDropDown();
        BList l = ret.getList();
        
        l.addItem("Minutes");
        l.addItem("Hours");
        l.addItem("Days");
        l.addItem("Weeks");
        l.addItem("Months");
        l.addItem("Years");
        
        ret.setSelectedItem("Days");

        return ret;
    }
    
    /**
     * Two-way table between alignment words in the encoding and their labels.
     */
    private static TreeMap alignMap = new TreeMap();
    /**
     * Two-way table of type and unit codes and labels. Lookups in either direction use the same
     * table.
     */
    private static TreeMap map = new TreeMap();
    /**
     * Built once when the class loads and shared by every instance's time editors.
     */
    private static BFacets timeFacets = makeTimeFacets();
    
    private BListDropDown fromAlign;
    private BCheckBox fromOffset;
    private BListDropDown fromSign;
    private BTextDropDown fromNum;
    private BListDropDown fromUnit;
    private BListDropDown fromToType;
    private BTextDropDown fromToNum;
    private BListDropDown fromToUnit;
    private BTextDropDown pcnNum;
    private BListDropDown pcnUnit;
    private BLabel toLabel;
    private BFlowPane trPane;
    private BWbFieldEditor trStart;
    private BWbFieldEditor trEnd;
    private BListDropDown typeEd;
    
    static {
        // Codes and labels are distinct strings such as "Day" and "Today", so both directions can
        // share one table.
        alignMap.put("Minute", "This Minute");
        alignMap.put("Hour", "This Hour");
        alignMap.put("Day", "Today");
        alignMap.put("Week", "This Week");
        alignMap.put("Month", "This Month");
        alignMap.put("Year", "This Year");
        alignMap.put("This Minute", "Minute");
        alignMap.put("This Hour", "Hour");
        alignMap.put("Today", "Day");
        alignMap.put("This Week", "Week");
        alignMap.put("This Month", "Month");
        alignMap.put("This Year", "Year");
        map.put("timeRange", "Time Range");
        map.put("Time Range", "timeRange");
        map.put("from", "From");
        map.put("From", "from");
        map.put("current", "Current");
        map.put("Current", "current");
        map.put("previous", "Previous");
        map.put("Previous", "previous");
        map.put("next", "Next");
        map.put("Next", "next");
        map.put("weekToDate", "Week To Date");
        map.put("Week To Date", "weekToDate");
        map.put("monthToDate", "Month To Date");
        map.put("Month To Date", "monthToDate");
        map.put("yearToDate", "Year To Date");
        map.put("Year To Date", "yearToDate");
        map.put("today", "Today");
        map.put("Today", "today");
        map.put("yesterday", "Yesterday");
        map.put("Yesterday", "yesterday");
        map.put("thisWeek", "This Week");
        map.put("This Week", "thisWeek");
        map.put("lastWeek", "Last Week");
        map.put("Last Week", "lastWeek");
        map.put("thisMonth", "This Month");
        map.put("This Month", "thisMonth");
        map.put("lastMonth", "Last Month");
        map.put("Last Month", "lastMonth");
        map.put("thisYear", "This Year");
        map.put("This Year", "thisYear");
        map.put("lastYear", "Last Year");
        map.put("Last Year", "lastYear");
        map.put("all", "All");
        // Both "all" and "null" load as All, but All always saves as "null".
        map.put("null", "All");
        map.put("All", "null");
        map.put("minutes", "Minutes");
        // Singular unit codes are accepted on load. Saving always writes the plural form.
        map.put("minute", "Minutes");
        map.put("Minutes", "minutes");
        map.put("hours", "Hours");
        map.put("hour", "Hours");
        map.put("Hours", "hours");
        map.put("days", "Days");
        map.put("day", "Days");
        map.put("Days", "days");
        map.put("weeks", "Weeks");
        map.put("week", "Weeks");
        map.put("Weeks", "weeks");
        map.put("months", "Months");
        map.put("month", "Months");
        map.put("Months", "months");
        map.put("years", "Years");
        map.put("year", "Years");
        map.put("Years", "years");
    }
}
