/*
 * Plain record for one compression result: the output file name, the resolution string used and
 * the size reduction as text. SelectVideo builds it with the three-argument constructor, which
 * leaves id at 0; the four-argument form also sets id.
 */
package com.teltatro.videocompression.model.objects;

public class DatabaseAttributes {
	int id;
	String name;
	String videoquality;
	/**
	 * Holds either a whole-number percent such as "75" or the text "Already Compressed Video".
	 */
	String percentage;

	public DatabaseAttributes() {

	}

	public DatabaseAttributes(String name, String videoquality, String percentage) {
		this.name = name;
		this.videoquality = videoquality;
		this.percentage = percentage;

	}

	public DatabaseAttributes(int id, String name, String videoquality, String percentage) {
		this.id = id;
		this.name = name;
		this.videoquality = videoquality;
		this.percentage = percentage;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVideoquality() {
		return videoquality;
	}

	public void setVideoquality(String videoquality) {
		this.videoquality = videoquality;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

}
