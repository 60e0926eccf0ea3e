/*
 * Keeps an ordered list of programmes plus a separate total count, and supports lookup by position
 * or id, iteration, appending, and copying a range into a new list. The total count is set apart
 * from the list size, so a list holding one page of results can still report how many exist
 * overall; subList carries it over for that reason.
 */
package uk.co.quarator.android.iplayerradiov2.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;

@SuppressWarnings("serial")
public final class ProgrammeList implements Iterable<Programme> {

	/**
	 * Defaults to 0 and is never derived from the list; add and put leave it unchanged.
	 */
	private int totalCount = 0;
	private final List<Programme> programmes;

	public ProgrammeList() {
		programmes = new ArrayList<Programme>();
	}
	

	/**
	 * Keeps the given list itself rather than a copy, so later add or put calls also change the
	 * caller's list.
	 */
	public ProgrammeList(List<Programme> programmes) {
		this.programmes = programmes;
	}
	

	/**
	 * Adds all the programmes from another ProgrammeList into this one
	 */
	public void add(ProgrammeList other) {
		for (Programme programme : other) {
			programmes.add(programme);
		}
	}
	
	public int getProgrammeCount() {
		return programmes.size();
	}
	
	public Programme getProgramme(int position) {
		return programmes.get(position);
	}

	/**
	 * Finds a programme by id
	 * @param programmeId
	 * @return the programme with this id, or null if the programme list does not contain the programme 
	 */
	public Programme getProgramme(ProgrammeId programmeId) {
		// Linear scan that returns the first match, comparing each programme's id with equals.
		for (Programme programme : programmes) {
			if (programme.getId().equals(programmeId)) {
				return programme;
			}
		}
		return null;
	}	

	
	public ProgrammeId getProgrammeId(int position) {
		return programmes.get(position).getId();
	}


	public Iterator<Programme> iterator() {
		return programmes.iterator();
	}
	

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getTotalCount() {
		return totalCount;
	}
	
	
	/**
	 * Copies positions from start up to but excluding end, so start 2 and end 5 gives positions 2,
	 * 3 and 4, and equal bounds give an empty list; positions outside the source make getProgramme
	 * throw.
	 */
	public static ProgrammeList subList(ProgrammeList list, int start, int end) {
		List<Programme> sublist = new ArrayList<Programme>();
		for (int i = start; i < end; i++) {
			sublist.add(list.getProgramme(i));
		}
		
		ProgrammeList sublistProgrammeList = new ProgrammeList(sublist);
		sublistProgrammeList.setTotalCount(list.getTotalCount());
		return sublistProgrammeList; 
	}


	public void put(Programme programme) {
		programmes.add(programme);
	}
}
