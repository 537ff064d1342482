/*
 * Describes the manager's main table: which component types it lists, which it offers for
 * creation, and its columns.
 */
package com.galvito.haystack.site.ui;

import com.galvito.haystack.core.BHaystackEquip;
import com.galvito.haystack.core.BHaystackPoint;
import com.galvito.haystack.core.BHaystackSite;

import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class HaystackSiteModel extends MgrModel {

	public HaystackSiteModel(HaystackSiteManager manager) {
		super(manager);
	}

	public Type[] getIncludeTypes() {
		return new Type[] { BHaystackSite.TYPE, BHaystackEquip.TYPE, BHaystackPoint.TYPE };
	}

	public MgrTypeInfo[] getNewTypes() {
		return new MgrTypeInfo[] { MgrTypeInfo.make(BHaystackSite.TYPE), MgrTypeInfo.make(BHaystackEquip.TYPE),
				MgrTypeInfo.make(BHaystackPoint.TYPE) };
	}

	@Override
	protected MgrColumn[] makeColumns() {
		// column flag masks
		int er = 5;
		int eru = 7;
		// Columns are assigned to fields while the array is built, so the learn pane's toRow can
		// address the tags and tagsZinc columns.
		return new MgrColumn[] { new MgrColumn.Name(), new HaystackSitesShortcuts(), recType = new MgrColumn.Prop(BHaystackSite.tags, er),
				tags = new MgrColumn.Prop(BHaystackSite.tags, er),
				tagsZinc = new MgrColumn.Prop(BHaystackSite.tagsZinc, eru) };
	}

	MgrColumn tags;
	MgrColumn recType;
	MgrColumn tagsZinc;

}
