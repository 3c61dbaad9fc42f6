/*
 * Stand-in for the maker's commonlib network searcher (com.bixolon.commonlib.connectivity.searcher.BXLNetwork),
 * which no registry serves. Only the members MPosControllerLookup calls.
 * The search tries a printer port on the hosts of the system property bxl.network.search.hosts
 * (comma-separated, default 127.0.0.1) and the ports of bxl.network.search.ports (default 9100);
 * no other address is ever tried.
 */
package com.bixolon.commonlib.connectivity.searcher;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BXLNetwork {
	private static int mSearchTimeout = 0;
	private static int mPingTimeout = 1000;
	private static Set<CharSequence> mAddresses = new LinkedHashSet<CharSequence>();
	private static int[] mPorts = new int[0];

	/* timeout: seconds after which no further probe starts; singlePingTimeout: seconds one probe may take */
	public static synchronized void setWifiSearchOption(int timeout, float singlePingTimeout) {
		mSearchTimeout = timeout;
		mPingTimeout = (int) (singlePingTimeout * 1000);
	}

	/* option 2 searches again, any other value returns the results of the last search */
	public static synchronized Set<CharSequence> getNetworkPrinters(int option) {
		if (option == 2) {
			Set<CharSequence> addresses = new LinkedHashSet<CharSequence>();
			List<Integer> ports = new ArrayList<Integer>();
			long deadline = System.currentTimeMillis() + mSearchTimeout * 1000L;

			search:
			for (String host : System.getProperty("bxl.network.search.hosts", "127.0.0.1").split(",")) {
				for (String port : System.getProperty("bxl.network.search.ports", "9100").split(",")) {
					try (Socket socket = new Socket()) {
						socket.connect(new InetSocketAddress(host.trim(), Integer.parseInt(port.trim())), mPingTimeout);
						if (addresses.add(host.trim())) {
							ports.add(socket.getPort());
						}
					} catch (Exception e) {
						// nothing listens there
					}
					if (System.currentTimeMillis() > deadline) {
						break search;
					}
					if (addresses.contains(host.trim())) {
						break;
					}
				}
			}

			mAddresses = addresses;
			mPorts = new int[ports.size()];
			for (int i = 0; i < mPorts.length; i++) {
				mPorts[i] = ports.get(i);
			}
		}
		return new LinkedHashSet<CharSequence>(mAddresses);
	}

	public static synchronized Set<CharSequence> getSearchedAddress() {
		return new LinkedHashSet<CharSequence>(mAddresses);
	}

	public static synchronized int[] getSearchedPort() {
		return mPorts.clone();
	}
}
