package qiyi.extension;

import java.net.InetAddress;
import java.util.List;

/**
 * Stands in for the maker's qiyi.extension.QYInetAddressList: resolved addresses plus the source
 * type (1 local DNS, 2 HTTP DNS, 3 caller's DNS policy, 4 public DNS).
 */
public class QYInetAddressList {
    private final List<InetAddress> addressList;
    private final int addressType;

    public QYInetAddressList(List<InetAddress> addressList, int addressType) {
        this.addressList = addressList;
        this.addressType = addressType;
    }

    public List<InetAddress> getOriginalAddressList() {
        return addressList;
    }

    public int getAddressType() {
        return addressType;
    }
}
