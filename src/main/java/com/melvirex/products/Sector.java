/*
 * Sector record built on Categories: the full constructor marks it selectable while the empty one
 * leaves that flag null, and its image name comes from the inherited Id.
 */
package com.melvirex.products;

public class Sector extends Categories {
	
	public int SectorID;
	public String Language;
	public Boolean IsSelectable;
	
	public Sector(int id, int sectorId, String language, String name) {
		super();
        super.Id = id;
        SectorID = sectorId;
		Language = language;
        super.Name = name;
        IsSelectable = true;
	}
	
	public Sector() {}

	@Override
	protected String ImageName() {
		return "finder_sector_" + super.Id;
	}
	
    protected void IsSelectable(Boolean value) {
    	IsSelectable = value;
    }	
	
}
