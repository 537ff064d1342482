/*
 * Drives the discovery (learn) pane of the site manager. Once a discovery job completes, its
 * result components become root rows, and each row gets an icon and a component type chosen by its
 * record type. Rows are compared against existing site, equip and point components by id string.
 * toRow fills a new component's edit row from the result's Zinc tags, using the column fields that
 * the site model exposes.
 */
package com.galvito.haystack.site.ui;

import com.galvito.haystack.core.BHaystackDict;
import com.galvito.haystack.core.BHaystackEquip;
import com.galvito.haystack.core.BHaystackPoint;
import com.galvito.haystack.core.BHaystackSite;
import com.galvito.haystack.enums.BHaystackRecTypeEnum;
import com.galvito.haystack.site.BHaystackSiteDiscoveryJob;
import com.galvito.haystack.site.BHaystackSiteDiscoveryResult;
import com.galvito.haystack.util.HaystackUtil;

import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BString;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrTypeInfo;

import org.projecthaystack.HDict;
import org.projecthaystack.io.HZincReader;

public class HaystackSiteLearn
        extends MgrLearn
{
    public HaystackSiteLearn( HaystackSiteManager mgr )
    {
        super( mgr );
    }

    /**
     * Picks the row icon from the result's record type; any ordinal other than site or equip,
     * including unknown ones, gets the point icon.
     */
    public BImage getIcon( Object data )
    {
        BHaystackSiteDiscoveryResult res = toResult( data );
    
        BHaystackRecTypeEnum type = res.getRecType();
        // ordinals: 1 = site, 2 = equip, 3 = point
        switch ( type.getOrdinal() )
        {
            case BHaystackRecTypeEnum.SITE:
                return siteImg;
            case BHaystackRecTypeEnum.EQUIP:
                return equipImg;
            case BHaystackRecTypeEnum.POINT:
                return pointImg;
            default:
                return pointImg;
        }
    }

    public BHaystackSiteDiscoveryJob getHaystackJob()
    {
        return job;
    }

    /**
     * A discovered row matches an existing component only when that component is a site, equip or
     * point and the result's id equals the string form of the component's id; any other component
     * never matches.
     */
    public boolean isExisting( Object row, BComponent existing )
    {
        if( existing instanceof BHaystackSite || existing instanceof BHaystackEquip
                || existing instanceof BHaystackPoint )
        {
            BHaystackSiteDiscoveryResult res = (BHaystackSiteDiscoveryResult) row;
            BHaystackDict dict = (BHaystackDict) existing;
            return res.getId().equals( dict.getId().toString() );
        }
    
        return false;
    }

    /**
     * Any site, equip or point component may be paired with any row here; isExisting then decides
     * whether the ids agree.
     */
    public boolean isMatchable( Object row, BComponent di )
    {
        return di instanceof BHaystackSite || di instanceof BHaystackEquip
                || di instanceof BHaystackPoint;
    }

    /**
     * Every depth can be expanded, and children are each result component's child components, so
     * nested results show as a tree.
     */
    public boolean isDepthExpandable( int depth )
    {
        return true;
    }

    public Object[] getChildren( Object parent )
    {
        return ((BComponent) parent).getChildComponents();
    }

    public boolean hasChildren( Object parent )
    {
        return ((BComponent) parent).getChildComponents().length > 0;
    }

    /**
     * Leases the finished job with the largest int value before casting it and reading its
     * results, whose child components replace the learn table's root rows.
     */
    public void jobComplete(BJob completed)
    {
        completed.lease(Integer.MAX_VALUE);
        job = (BHaystackSiteDiscoveryJob)completed;
        updateRoots(job.getResults().getChildComponents());
    }

    public void setHaystackJob(BHaystackSiteDiscoveryJob job)
    {
        this.job = job;
    }

    /**
     * Parses the result's Zinc tag string into a dict, writes a readable form into the model's
     * tags column and keeps the raw Zinc in the tagsZinc column; the model must already have built
     * its columns so those fields are set.
     */
    public void toRow( Object row, MgrEditRow edit )
            throws Exception
    {
        BHaystackSiteDiscoveryResult res = toResult( row );
        HaystackSiteModel model = (HaystackSiteModel) getManager().getModel();
        HDict tags = new HZincReader( res.getTags() ).readDict();
    
        edit.setName( res.getName() );
        String tagsStr = HaystackUtil.getZincPretty( tags );
        edit.setCell( model.tags, BString.make( tagsStr ) );
        edit.setCell( model.tagsZinc, BString.make( res.getTags() ) );
    }

    /**
     * Maps the record type to exactly one component type to create; unknown ordinals fall back to
     * equip, while getIcon falls back to the point icon.
     */
    public MgrTypeInfo[] toTypes( Object row )
    {
        BHaystackSiteDiscoveryResult res = toResult( row );
    
        BHaystackRecTypeEnum type = res.getRecType();
        // ordinals: 1 = site, 2 = equip, 3 = point
        switch ( type.getOrdinal() )
        {
            case BHaystackRecTypeEnum.SITE:
                return new MgrTypeInfo[]
                        {
                                MgrTypeInfo.make( BHaystackSite.TYPE )
                        };
            case BHaystackRecTypeEnum.EQUIP:
                return new MgrTypeInfo[]
                        {
                                MgrTypeInfo.make( BHaystackEquip.TYPE )
                        };
            case BHaystackRecTypeEnum.POINT:
                return new MgrTypeInfo[]
                        {
                                MgrTypeInfo.make( BHaystackPoint.TYPE )
                        };
            default:
                return new MgrTypeInfo[]
                        {
                                MgrTypeInfo.make( BHaystackEquip.TYPE )
                        };
        }
    }

    /**
     * Learn-table columns read the display name, id, record type and tags properties straight off
     * each discovery result.
     */
    protected MgrColumn[] makeColumns()
    {
        return new MgrColumn[]
                {
                        new MgrColumn.Prop( BHaystackSiteDiscoveryResult.displayName ),
                        new MgrColumn.Prop( BHaystackSiteDiscoveryResult.id ),
                        new MgrColumn.Prop( BHaystackSiteDiscoveryResult.recType ),
                        new MgrColumn.Prop( BHaystackSiteDiscoveryResult.tags )
                };
    }

    private static BHaystackSiteDiscoveryResult toResult( Object row )
    {
        return (BHaystackSiteDiscoveryResult) row;
    }

    private static BImage siteImg =
            BImage.make( BIcon.make( "module://icons/x16/site.png" ) );

    private static BImage equipImg =
            BImage.make( BIcon.make( "module://icons/x16/wrench.png" ) );

    private static BImage pointImg =
            BImage.make( BIcon.make( "module://icons/x16/control/stringPoint.png" ) );
    
    /**
     * Set by setHaystackJob or by jobComplete; null until one of them runs.
     */
    private BHaystackSiteDiscoveryJob job;


}
