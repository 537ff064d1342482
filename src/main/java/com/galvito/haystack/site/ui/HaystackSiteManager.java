/*
 * Workbench manager view for Haystack sites that supplies its own model, learn pane and
 * controller. The controller passes double-clicks on the shortcuts column to that column. It runs
 * discovery by invoking the viewed component's submitDiscoveryJob action and handing the returned
 * job ord to the learn pane.
 */
package com.galvito.haystack.site.ui;

import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;

public class HaystackSiteManager extends BAbstractManager {
	public Type getType() {
		return TYPE;
	}

	public static final Type TYPE = Sys.loadType(HaystackSiteManager.class);

	// /////////////////////////////////////////////////////////////////////////
	// framework methods
	// /////////////////////////////////////////////////////////////////////////
	@Override
	protected MgrController makeController() {
		return new Controller(this);
	}

	@Override
	protected MgrModel makeModel() {
		return new HaystackSiteModel(this);
	}

	@Override
	protected MgrLearn makeLearn() {
		return new HaystackSiteLearn(this);
	}

	class Controller extends MgrController {
		Controller(HaystackSiteManager mgr) {
			super(mgr);
		}

		@Override
		public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col) {
			MgrColumn mgrCol = table.columnIndexToMgrColumn(col);
			// Only the shortcuts column opens links on double-click; every other column keeps the
			// default behaviour.
			if (mgrCol instanceof HaystackSitesShortcuts) {
				((HaystackSitesShortcuts) mgrCol).cellDoubleClicked(table, event, row, col);
			} else {
				super.cellDoubleClicked(table, event, row, col);
			}
		}
		@Override
		public CommandArtifact doDiscover(Context cx) throws Exception {
			super.doDiscover(cx);
			BComponent comp = (BComponent) getManager().getCurrentValue();
			Slot slot = comp.getSlot("submitDiscoveryJob");
			// If the viewed component has no submitDiscoveryJob slot, discovery ends after the
			// default step and no job is tracked.
			if (slot == null)
				return null;
			Action action = (Action) slot;
			BOrd job = (BOrd) comp.invoke(action, null, cx);

			// The job ord is stored on the learn pane, and the manager registers for that job's
			// component events so it receives changes from the running job.
			getManager().getLearn().setJob(job);
			getManager().registerForComponentEvents(getManager().getLearn().getJob());
			return null;
		}
	}
}
