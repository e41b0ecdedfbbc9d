package com.ixdavan.mmid.MobileSDK;

import java.util.ArrayList;
import java.util.Collections;

/**
 * GNAlbumIdGroup is used to send a grouped series list to the query function.
 * It is used for associated files.
 */
class GNAlbumIdGroup {

	private ArrayList<GNAlbumIdAttributes> filesAttributes;
	/**
	 * Set to true by submitFlagCheck when any file in the group lacks required metadata.
	 */
	boolean submitFlag;
	public ArrayList<GNAlbumIdAttributes> getFilesAttributes()
	{
		return filesAttributes;
	}

	public boolean isSubmitFlag() {
		return submitFlag;
	}

	public void setSubmitFlag(boolean submitFlag) {
		this.submitFlag = submitFlag;
	}

	GNAlbumIdGroup(ArrayList<GNAlbumIdAttributes> filesAttributes, boolean submitFlag){
		this.filesAttributes = filesAttributes;       
	}

	/**
	 * Instantiates a new album id group.
	 *
	 * @param filesAttributes the files attributes
	 */
	GNAlbumIdGroup(ArrayList<GNAlbumIdAttributes> filesAttributes){
		this.filesAttributes = filesAttributes;
	}

	/**
	 * Upper limit on the number of files in one group.
	 */
	private static int MAX_COUNT = 99;

	/**
	 * Groups files based on artist . Then secondarily associates based on album title within artist association. 
	 * Also truncates to accommodate file limit per group.
	 *
	 * @param attributesList the attributes list
	 * @return the array list of return groups
	 */
	static ArrayList<GNAlbumIdGroup> groupsFromAttributeList(ArrayList<GNAlbumIdAttributes> attributesList){

		ArrayList<GNAlbumIdGroup> groupsList = new ArrayList<GNAlbumIdGroup>();
		ArrayList<GNAlbumIdGroup> ArtistGroup = new ArrayList<GNAlbumIdGroup>();

		// Sorting puts equal artists next to each other; the loop below groups only neighbouring
		// entries. The caller's list is sorted in place.
		Collections.sort(attributesList, new ArtistComparator());

		try
		{
			String currentArtist = null;
			String tempArtist;
			ArrayList<GNAlbumIdAttributes> artistFiles = null;

			for(GNAlbumIdAttributes attrs : attributesList)
			{
				tempArtist = attrs.getArtist();
				// Artist names are compared ignoring case. An empty artist never matches, so each
				// file without an artist gets its own group.
				if(tempArtist.equalsIgnoreCase(currentArtist) && (!tempArtist.equals("")))
				{
					artistFiles.add(attrs);
				}
				else
				{
					artistFiles = new ArrayList<GNAlbumIdAttributes>();
					artistFiles.add(attrs);
					GNAlbumIdGroup group = new GNAlbumIdGroup(artistFiles,false);
					ArtistGroup.add(group);
					currentArtist = tempArtist;
				}        

			}

			String tempAlbum;
			ArrayList<GNAlbumIdAttributes> albumFiles = null;

			for(GNAlbumIdGroup group : ArtistGroup) {
				// Within each artist group, files are sorted by album and grouped the same way;
				// empty album titles are kept apart.
				Collections.sort(group.getFilesAttributes(), new AlbumComparator());
				String currentAlbum = null;
				for (GNAlbumIdAttributes attrs : group.getFilesAttributes()) {
					tempAlbum = attrs.getAlbumTitle();
					if (tempAlbum.equalsIgnoreCase(currentAlbum) && (!tempAlbum.equals(""))) {
						albumFiles.add(attrs);
					} else {
						albumFiles = new ArrayList<GNAlbumIdAttributes>();
						albumFiles.add(attrs);
						GNAlbumIdGroup albumGroup = new GNAlbumIdGroup(albumFiles,false);
						groupsList.add(albumGroup);
						currentAlbum = tempAlbum;
					}

				}
			}

		}catch(Exception e){
			// If an exception occurs, the trace is printed and the groups built so far are still
			// split and returned.
			e.printStackTrace();
		}
		
		// Split oversized groups into near-equal chunks of at most MAX_COUNT files
		ArrayList<GNAlbumIdGroup> result = new ArrayList<GNAlbumIdGroup>();
		for (GNAlbumIdGroup group : groupsList)
		{
			// Example: 250 files gives div 2.525 and 3 waves; chopSize is 83 and remainder is 1,
			// so the chunks have 84, 83 and 83 files.
			double size = group.getFilesAttributes().size();
			if (size > MAX_COUNT)
			{
				double div = (size / (double) MAX_COUNT);
				int waves = (int) Math.ceil(div);
				int remainder = (int)size % waves;
				int chopSize = (int) size / waves;
				for (int i = 0, start = 0; i < waves; i++)
				{
					// The first "remainder" chunks take one extra file, so chunk sizes differ by
					// at most one.
					int end = start + chopSize + (i < remainder ? 1 : 0);
		            ArrayList<GNAlbumIdAttributes> chunkFiles = new ArrayList<GNAlbumIdAttributes>(group.getFilesAttributes().subList(start, end));
		            GNAlbumIdGroup chunkGroup = new GNAlbumIdGroup(chunkFiles,false);
		            result.add(submitFlagCheck(chunkGroup));
		            start = end;
				}
			}
			else
			{
				result.add(submitFlagCheck(group));
			}
		}
		ArtistGroup.clear();
		return result;
	}

	/**
	 * Method to determine if metadata is missing necessitating that we first submit these files. 
	 *
	 * @param group the group object to check metadata availability.
	 * @return group the grouped object that is updated with submitFlag state set.
	 */
	public static GNAlbumIdGroup submitFlagCheck(GNAlbumIdGroup group){
		for (GNAlbumIdAttributes attrs : group.getFilesAttributes()){
			if(attrs.getGnId()==null || attrs.getGnId().equals("")  || attrs.getAlbumTitle()==null || attrs.getAlbumTitle().equals("") || attrs.getTrackTitle()==null || attrs.getTrackTitle().equals("")  || attrs.getArtist()==null || attrs.getArtist().equals("")  || attrs.getGenre()==null || attrs.getGenre().equals("") ){
				group.setSubmitFlag(true);
				break;
			}
		}        
		return group;
	}
}
