/*
 * Maps one product row of an ORMLite table, keyed by a server-supplied id, and imports a web
 * user's products from either a SOAP response or a Gson-decoded list. Both import paths fill each
 * ProductDTO, attach the given WebUserDTO and save it through the ProductDBManager from
 * DatabaseHelper with createOrUpdate, so re-importing an existing id updates that row. The Gson
 * path receives the image as Base64 text in productImageTemp and decodes it into productImage, the
 * only image form that is stored.
 */
package abs.itemdispense.db;

import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.dao.ProductDBManager;
import abs.itemdispense.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

@DatabaseTable(daoClass = ProductDBManager.class, tableName = "ProductDTO")
public class ProductDTO implements Serializable {

  public static final String COLUMN_NAME_PRODUCT_ID = "id";

  public static final String COLUMN_NAME_DESCRIPTION = "description";
  public static final String COLUMN_NAME_PRODUCT_IMAGE = "productImage";
  public static final String COLUMN_NAME_PACKING_SEQUENCE = "packingSequence";

  public static final String COLUMN_WEB_USER_ID = "webUserDto_id";

  /**
   * Not generated: the server's product id is stored as is and is the key other tables reference.
   */
  @SerializedName("ID")
  @DatabaseField(columnName = COLUMN_NAME_PRODUCT_ID, id = true, dataType = DataType.LONG,
                 generatedId = false, canBeNull = false)
  private long id;

  @SerializedName("DE")
  @DatabaseField(columnName = COLUMN_NAME_DESCRIPTION, dataType = DataType.STRING, width = 30,
                 canBeNull = false)
  private String description;

  /**
   * Has no JSON key of its own; incoming JSON fills productImageTemp, and this array is set only
   * by the import methods or setProductImage.
   */
  @DatabaseField(columnName = COLUMN_NAME_PRODUCT_IMAGE, dataType = DataType.BYTE_ARRAY,
                 canBeNull = true)
  private byte[] productImage;

  @SerializedName("PS")
  @DatabaseField(columnName = COLUMN_NAME_PACKING_SEQUENCE, dataType = DataType.INTEGER,
                 canBeNull = true)
  private int packingSequence;

  /**
   * The column definition declares cascade delete, so removing the owning WebUserDTO row removes
   * its products where the database enforces foreign keys.
   */
  @DatabaseField(columnName = COLUMN_WEB_USER_ID, foreign = true, foreignAutoRefresh = true, canBeNull = false,
                 columnDefinition = "long references WebUserDTO(id) on delete cascade")
  private WebUserDTO webUser;

  /**
   * Holds the "IM" Base64 text from JSON; without a DatabaseField it is never stored and only
   * feeds saveProducts.
   */
  @SerializedName("IM")
  private String productImageTemp;

  public ProductDTO() {
  }

  public void setProductImage(final byte[] productImage) {
    this.productImage = productImage;
  }

  /**
   * Builds an id-only product, used as a foreign-key stub, since a foreign field stores just the
   * referenced id.
   */
  public ProductDTO(final long id) {
    this.id = id;
  }

  public void setId(final long id) {
    this.id = id;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  public long getId() {
    return id;
  }

  public String getDescription() {
    return description;
  }

  public byte[] getProductImage() {
    return productImage;
  }

  public int getPackingSequence() {
    return packingSequence;
  }

  public void setPackingSequence(final int packingSequence) {
    this.packingSequence = packingSequence;
  }

  public WebUserDTO getWebUser() {
    return webUser;
  }

  public void setWebUser(final WebUserDTO webUser) {
    this.webUser = webUser;
  }

  /**
   * Reads the "productList" child; each entry must itself be a SoapObject or the cast throws
   * ClassCastException, and each is saved as soon as it is parsed.
   */
  public static void getDTOFromSoap(SoapObject resultSoap, WebUserDTO webUser) {
    SoapObject dtos = (SoapObject) resultSoap.getProperty("productList");
    for (int i=0; i < dtos.getPropertyCount(); i++) {
      SoapObject dto = (SoapObject) dtos.getProperty(i);
      ProductDTO productDto = new ProductDTO();
      productDto.setId(Utils.safelyParseLongAttr(dto, "ID"));
      productDto.setDescription(Utils.safelyParseStringAttr(dto, "DE"));
      byte [] imageBytes = Utils.decodeBase64(Utils.safelyParseStringAttr(dto, "IM"));
      productDto.setProductImage(imageBytes);
      productDto.setPackingSequence(Utils.safelyParseIntAttr(dto, "PS"));
      productDto.setWebUser(webUser);
      DatabaseHelper.getInstance().getProductDbManager().createOrUpdate(productDto);
    }
  }

  public static void saveProducts(final List<ProductDTO> productList, final WebUserDTO webUserDto) {
    for (ProductDTO product : productList) {
      // The image text comes from productImageTemp, which Gson filled from "IM", and is
      // Base64-decoded after passing through Utils.safelyParseRestStringAttr.
      product.setDescription(Utils.safelyParseRestStringAttr(product.getDescription()));
      product.setProductImage(Utils.decodeBase64(Utils.safelyParseRestStringAttr(product.productImageTemp)));
      product.setWebUser(webUserDto);
      DatabaseHelper.getInstance().getProductDbManager().createOrUpdate(product);
    }
  }

}
