/*
 * Plain holder whose three public strings are set once by the constructor, with no checks.
 */
package unnamed;

/**
 * One album or folder: its bucket id, its name and the path of its cover file.
 */
public class BucketItem {

	public String id;
	public String name;
	public String path;

	public BucketItem(String id, String name, String path) {
		this.id = id;
		this.name = name;
		this.path = path;
	}
}
