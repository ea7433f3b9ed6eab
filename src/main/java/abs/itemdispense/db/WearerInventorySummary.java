/*
 * Holds one inventory line for a wearer as plain fields with getters and setters, so nothing is
 * worked out here except the text that toString gives. The size list is stored as the object
 * passed in, so any later change made through that reference shows here too.
 */
package abs.itemdispense.db;

import java.util.List;

/**
 * One product line of a wearer's inventory: the sizes allowed, how many may be held and how many
 * are issued now.
 */
public class WearerInventorySummary {

    private long productId;
    private String productDescription;
    private int sizeId;
    private String sizeCode;
    /**
     * Size ids are Integers; Utils.existSizeIdInList narrows a long size id to int before it looks
     * in a list of this type.
     */
    private List<Integer> allSizesAvailableForProduct;
    /**
     * allowed and issued are separate counts, and nothing in this class compares them.
     */
    private int allowed;
    private int issued;
    /**
     * wearerEmploymentID has a setter but no getter in this class.
     */
    private long wearerEmploymentID;

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public int getSizeId() {
        return sizeId;
    }

    public void setSizeId(int sizeId) {
        this.sizeId = sizeId;
    }

    public String getSizeCode() {
        return sizeCode;
    }

    public void setSizeCode(String sizeCode) {
        this.sizeCode = sizeCode;
    }

    public List<Integer> getAllSizesAvailableForProduct() {
        return allSizesAvailableForProduct;
    }

    public void setAllSizesAvailableForProduct(List<Integer> allSizesAvailableForProduct) {
        this.allSizesAvailableForProduct = allSizesAvailableForProduct;
    }

    public int getAllowed() {
        return allowed;
    }

    public void setAllowed(int allowed) {
        this.allowed = allowed;
    }

    public int getIssued() {
        return issued;
    }

    public void setIssued(int issued) {
        this.issued = issued;
    }

    public void setWearerEmploymentID(long wearerEmploymentID) {
        this.wearerEmploymentID = wearerEmploymentID;
    }

    /**
     * The text that the inventory list filter searches.
     */
    @Override
    public String toString() {
        // A null description or size code is written as the word null; for example a description
        // of Jacket with no size code gives "Jacket null".
        return productDescription + " " + sizeCode;
    }
}
