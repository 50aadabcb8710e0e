package plasma.editor.ver2;

/**
 * One donation option offered by the store.
 */
public class DonateItem {
	public interface ItemListener {
		void onServiceFound(boolean found);

		void onStartSearch();

		void onItemFound(DonateItem item);

		void onStopSearch();
	}

	public String id;
	public String title;
	public String price;

	public DonateItem(String id, String title, String price) {
		this.id = id;
		this.title = title;
		this.price = price;
	}

	@Override
	public String toString() {
		return title + " " + price;
	}
}
