/*
 * Stand-in for the company's ERP bridge server (the B1_API, CR_API, CONF_API, CC_API, ESD_API and
 * SYNC_API services the app calls), for the vendor's configuration server (CONF_API under any path
 * prefix, e.g. /vendor/CONF_API.svc/RegisterFCMToken) and for its licence server (LIC_API), which it
 * always refuses. HTTPS on 127.0.0.1 with the self-signed certificate in stubs/server/stub.p12; the
 * app trusts it through src/main/assets/sap_100.cer (the same certificate). A second, plain-HTTP
 * listener (port + 1, or a free port when port is 0) stands in for the date service
 * (/service/rest/srv/getServerDate answers today as dd-MM-yyyy) and refuses the old licence servers
 * (.../rest/srv/requestAdd, getLicense/...). Records are kept in memory, seeded from a JSON data
 * file (default stubs/server/data.json).
 *
 * Start:  mvn -q exec:java -Dexec.mainClass=server.ErpServerStub -Dexec.args="8443 stubs/server/data.json"
 * Tests:  ErpServerStub s = ErpServerStub.start(0, "stubs/server/data.json"); s.getPort(); s.getHttpPort(); s.stop();
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErpServerStub {

    /*
     * Route table: method | kind | tables | filters | options.
     * Kinds: Q query (tables "key:table" = list, "key=table" = first record, "*=table" = first
     * record merged into the reply), A add, U update (upsert with option "upsert"), D delete,
     * UDF store the udf_list rows, DOC create a document, DOCU update a document, LINK build a
     * PDF/HTML/XLS from the matching records and answer its link, UP keep uploaded bytes,
     * FILE return kept bytes (or a picture built from the record), NOW server time, REF refuse.
     * Filters: reqKey=recKey (equal), reqKey>recKey (record on/after), reqKey<recKey (on/before),
     * reqKey~recKey (contains), reqKey@recKey (record value in the request's list),
     * reqKey=recKey!dflt (default when the request leaves it out), recKey==const (fixed).
     * A filter is applied only to records that carry recKey; empty, null, 0 and -1 mean "any".
     * Options: key=Field[:prefix][+G] (new key; G a number of its own series too), need=F+G
     * (required), ref=Field:table (must exist),
     * reply=Name+Name (new key under these names), path=F+G (URL tail parts into the request),
     * unwrap=Obj, set=Rec:Req or Rec:=const, fmt=reqKey, with=key=table, echo=F+G (request values
     * answered back), rows=Field (list items are the records' Field values, e.g. arrays),
     * hhmm=F+G (times kept as HHmm digits, the way the server stores "10:00" as 1000),
     * since (answer only records changed since the request's Sync_From_Date, or FromDate and
     * FromTime; with nest, the lists holding a changed row), now=Key (the server's time under Key,
     * in the form it is asked with), sum=table (that table's stock rows summed per item; a request
     * naming a warehouse gets that warehouse's rows),
     * total=table (a first row "all" summing that table's rows when no warehouse is named),
     * nest=key:table:Field (each record lists its table rows of the same Field under key),
     * price=Key (the item's price in the asked or the customer's price list, see price()),
     * by=F+G (group fields of sum, default ItemCode), keys=a:F+G (list rows as these fields, a renamed
     * from F), calc=name (members computed by calc()), udf=table:ReqKey (records whose kept UDF
     * values match those sent), values=table (UDF definitions with the values kept for the record),
     * last (the latest record first), fill (a receipt's name, date and total, see receipt(); refused when it applies more than it pays),
     * pdf (FILE: a PDF of the record), signed=table (UP: answer a signed PDF of that record),
     * image (UP: the upload becomes the item's picture).
     * look=Dst:table.F:reqKey=recKey;... (A: Dst is F of that table's record whose recKey is the
     * record's reqKey, a name looked up from the code sent; Dst:array.F takes F of the record's last
     * array element), dflt=Dst:json;... (A: what a server gives a field the app leaves out, today the day's date),
     * note=F (A: ErrorNote answers the request's F), page=N (the request's Page, N records a page),
     * lines=Array:table[:F+G] (A: each element of the record's Array is kept as a row of table too,
     * with the new key and the record's F, G where the element leaves them empty; linelook= and
     * linedflt= are look= and dflt= for these rows), join=table:F (Q: each record over that table's record of the same F,
     * e.g. an address with its card's name), as=Dst:F;Dst:F+G;Dst:=json (Q: a row's Dst answers
     * F's value, F, G... joined by ", ", or a constant; after sum and join).
     * groups=F (Q: a document group code sent in F asks for the types it stands for, GROUPS).
     * Tables doc_lines, open_balances, balances, ledger and aging are computed from the documents and
     * receipts held, stock_in_warehouses from the inventory table.
     * A table may carry a fixed filter, "key:table/Field=value", or leave one out, "key:table/-Field",
     * and be answered only when the request names one of some keys, "key:table?F+G".
     */
    static final String[] ROUTES = {
        // sync
        "BPList|Q|BP_List:cards,PrprtysList:properties|CardType=CardType!C,CardCode=CardCode,slp_code=SlpCode,objType==OCRD|since",
        "ContactPersonList|Q|cnt_list:contacts|CardCode=CardCode|since",
        // the app's Inventory table holds one row per item (AppDatabase_Impl, InventoryDao)
        "Inventory|Q|inventory_list:inventory,ItemsList:items|ItemCode=ItemCode,WhsCode=WhsCode|since,sum=inventory",
        "ItemList_|Q|ItemsList:items,PrprtysList:properties|itemGroupList@ItemGroupId,objType==OITM|since",
        "ItemList|Q|ItemsList:items,PrprtysList:properties|itemGroupList@ItemGroupId,objType==OITM|since",
        "UDF1Table|Q|udf_list:udf_values||",
        "DocumentUDFLinesEmpty|Q|udf_list:doc_udf_lines|DocumentType=DocType|",
        "DocumentUDFLines|Q|udf_list:doc_udf_lines|DocumentType=DocType|",
        "ItemUDF_ALL|Q|FieldsDetails:item_udf_fields,FieldsValues:item_udf_values||",
        // old_lib/objects/UDFList (DialogUDFPDF, ItemDetails_Dialog, Dialog_ExpandedSearch): the item UDF definitions, calc()
        "ItemUDF|Q|||calc=fields",
        // old_lib/objects/udf/ItemUDFList (pdf/DialogSettingsPDF): each item with the UDFs named in UdfNames, calc()
        "ItemsUDFList|Q|||calc=udf",
        "BPGroupsList|Q|Bp_group_list:bp_groups||",
        "BPCardGroupList|Q|card_group_list:bp_groups||",
        "TerritoriesList|Q|TerritoriesList:territories||",
        "SalesManList_|Q|slpList:agents||",
        "SalesManList|Q|slpList:agents||",
        "CreditLimit_|Q|creditList:credit_limits||",
        "CreditLimit|Q|creditList:credit_limits||",
        "Price_ListList_|Q|Price_List:price_lists||",
        "Price_ListList|Q|Price_List:price_lists||",
        // each list with its item_list of prices, as old_lib/objects/PriceList reads a price list
        "Price_List|Q|Price_List:price_lists|PriceListCode=PriceListCode,itemGroupList@ItemGroupId|path=PriceListCode,since,nest=item_list:item_prices:PriceListCode",
        "Price_List_Full|Q|Price_List:price_lists||since,nest=item_list:item_prices:PriceListCode",
        "ItemGroups|Q|ItemGroupsList:item_groups||",
        "ItemWeightList|Q|WeightList:weights||",
        "BankList|Q|bnkList:banks||",
        "ItemBarCodes|Q|BarcodesList:barcodes||",
        "WarehaouseList|Q|WhsList:warehouses||",
        "RowTitleDescription|Q|Fields:row_titles||",
        "ActivityAtendedUsers|Q|attended_user_list:attended_users,employee_list:employees||",
        // sync_service/service/AllLastDataChangesResponse; SyncService sends DateTimeAtServer back split at the space
        "AllLastDataChanges_|Q|BpList:cards/CardType=C,LidList:cards/CardType=L,SupplierList:cards/CardType=S,ItemsList:items,InventoryList:inventory,ItemsPriceList:item_prices,SpecialPricesList:special_prices,ContactList:contacts,SalesPersonList:agents,WarehouseList:warehouses,ItemsGroupList:item_groups,TerritoriesList:territories,BPGroupList:bp_groups,BankList:banks,CreditLimitsList:credit_limits,ItemWeightList:weights|WhsCode=WhsCode,CardCodesList@cardCode|since,sum=inventory,now=DateTimeAtServer",
        "ServerDateTime|NOW|DataTime||",
        "ServerDate|NOW|Time||",
        // business partners
        "BPAdd|A|cards||key=CardCode:C,need=CardName,reply=CardCode",
        "BPUpdate|U|cards|CardCode=CardCode|need=CardCode",
        // objects/LocationAddress (the customer map) reads every field, with the card's name and the address in one line
        "BPAddressAll|Q|bpa_list:addresses||join=cards:CardCode,as=ComplexAddress:Street+StreetNo+City+ZipCode+Country",
        "BPAddresses|Q|bpa_list:addresses|CardCode=CardCode|",
        "BPAddressesAdd|A|addresses||unwrap=Address,key=LineNum,need=CardCode,ref=CardCode:cards",
        "BPAddressesUpdate|U|addresses|CardCode=CardCode,AddressId=AddressId,AddressType=AddressType|unwrap=Address,need=CardCode",
        "BPCardPaymentDtl|Q|List:bp_accounts|CardCode=CardCode|",
        "BPContactPersonAdd|A|contacts||key=ContactCode,need=CardCode+Name,ref=CardCode:cards,reply=CntctCode+ContactCode",
        "BPContactPersonUpdate|U|contacts|ContactCode=ContactCode|need=ContactCode",
        "BPGeneralTable|Q|Values:bp_general|CardCode=CardCode|",
        // one row per item the card bought, from the lines of its documents: the last price and the quantity bought
        "BPItemHistory|Q|BPHistoryItems_List:doc_lines|CardCode=CardCode|sum=doc_lines:Quantity,as=IsHistory:=true;LastPrice:Price;SaleQuantity:Quantity",
        "BPSeriesNumberingList|Q|series_list:bp_series||",
        // old_lib/objects/Obligo, computed per card from the documents and receipts held (balances())
        "CumulativeBalance|Q|*=balances|CardNum=CardCode|",
        "ExtendedCardsSearch|Q|BP_List:cards|City~City,Phone~Phone1,Street~Address|",
        "BP_UDF_Search|Q|BP_List:cards||udf=bp_udf:UDFVal",
        // history rows are the lines of the documents held (lines()); BPDetails_Dialog.setItemHistory reads itmHistList
        "ItemHistory|Q|itmHistList:doc_lines|CardCode=CardCode,DocType=DocType|",
        // the card's special prices as items (ItemsCatalogFragment.setViewToSpecialPrice reads an old_lib ItemList)
        "ItemListSpecialPriceForBP|Q|ItemsList:special_prices|CardCode=cardCode|join=items:ItemCode,as=DiscountPercent:specialDiscount;LineTotal:=0;Quantity:=0",
        "PaymentTermsList|Q|PaymentTermsList:payment_terms||",
        "VisitCardList|Q|VisitCardList:visits|CardCode=CardCode,SlpCode=SlpCode,FromDate>Date,ToDate<Date|",
        "VisitCardUpdate|U|visits|Id=Id|key=Id,upsert",
        "BPCardUDF|Q|udf_list:bp_udf|CardCode=CardCode|",
        "UDFBPUpdate|UDF|bp_udf|CardCode=CardCode|need=CardCode",
        // activities
        // ux/calendar/EventParser reads every field of a listed activity
        "ActivityAdd|A|activities||key=ClgCode,need=StartDate,ref=CardCode:cards,reply=ClgCode,hhmm=StartTime+EndTime,look=CardName:cards.CardName:CardCode=CardCode;AttendUser:attended_users.AttendedUser_name:AttendUser_id=AttendedUser_id;AttendUser:employees.Employee_name:Employee_id=Employee_id,dflt=Closed:N;AttendUser:;AttendUser_id:0;Employee_id:0;AssignedBy:;ParentId:0;udf_list:[]",
        "ActivityDelete|D|activities|ClgCode=ClgCode|need=ClgCode",
        "ActivityList|Q|act_list:activities,udfEmptyList:activity_udf|CardCode=CardCode,FromDate>StartDate,UntilDate<StartDate,slpCode=AttendUser_id,ClgCode=ClgCode,Closed=Closed,CallId=ParentId|",
        "ActivityType|Q|ActivityTypeList:activity_types||",
        "ActivityUpdate|U|activities|ClgCode=ClgCode|need=ClgCode,hhmm=StartTime+EndTime",
        "BPLocation|Q|LocationList:bp_locations||",
        // documents
        "DocCreate|DOC|documents||",
        "DocCopyTo|DOC|documents||",
        "DocUpdate|DOCU|documents||",
        "DocDraftModify|DOCU|documents||",
        "DeleteOpenDocumentInApp|U|documents|DocNumber=DocNum,DocType=DocType|set=IsCurrentlyOpenDocument:=false",
        "DocAlert|Q|*=doc_alerts||",
        "DocumentDetails|Q|*=documents|DocumentNumber=DocNum,DocumentType=DocType,IsDraft=IsDraft|with=company_dtl=company",
        "DocumentHTML|LINK|documents|docNumber=DocNum,docTypeNumber=DocType,IsDraft=IsDraft|fmt=fileExtention",
        "DocumentPDF|FILE|documents|DocType=DocType,DocNum=DocNum|path=Token+DocType+DocNum,pdf",
        "SendDocumentEmail|A|emails||key=MailId,need=DocumentNumber",
        // old_lib/objects/udf/DocumentUDF: the type's fields with the values kept for this document
        "DocumentUDF|Q|udf_list:doc_udf_lines|DocumentType=DocType,DocumentNumber=DocNum|values=doc_udf",
        "UDFDocumentUpdate|UDF|doc_udf|DocumentNumber=DocNum,DocumentType=DocType|need=DocumentNumber",
        "UDFRecieptUpdate|UDF|doc_udf|DocumentNumber=DocNum,DocumentType=DocType|need=DocumentNumber",
        "DocumentInvoicePaymentCreate|A|receipts||key=DocNum,ref=CardCode:cards,reply=DocumentNumber,fill",
        "DocumentList|Q|Doc_list:documents|CardCode=CardCode,DocStatus=DocStatus,DocType=DocType,FromDocDate>DocDate,TillDocDate<DocDate,FromDueDate>DocDueDate,TillDueDate<DocDueDate,IsDraft=IsDraft,NumAtCard~NumAtCard,slpCode=SlpCode,Project=ProjectID|groups=DocType",
        "SalesManReportDocumentList|Q|Doc_list:documents|CardCode=CardCode,DocStatus=DocStatus,DocType=DocType,FromDocDate>DocDate,TillDocDate<DocDate,FromDueDate>DocDueDate,TillDueDate<DocDueDate,IsDraft=IsDraft,NumAtCard~NumAtCard,slpCode=SlpCode,Project=ProjectID|groups=DocType",
        "DocumentListSearch|Q|Doc_list:documents|DocContainNumber~DocNum,DocType=DocType,IsDraft=IsDraft,NumAtCard~NumAtCard|",
        "GoodsCreate|A|goods||key=DocNum,need=ObjectType,reply=DocumentNumber+DocNum",
        "GoodsList|Q|GoodsList:goods|ObjectType=ObjectType|",
        "RelationshipMapDoc|Q|tree:doc_relations|DocNumber=DocNum,DocType=DocType|",
        "UserQueries|Q|UserQueryObject=user_queries|ItemCode=ItemCode,CardCode=CardCode|",
        "UserQueriesGoods|Q|UserQueryObject=user_queries|ItemCode=ItemCode|",
        "FilterQueries|Q|FilterQueries:filter_queries||",
        "FilterQueryResult|Q|List:filter_results|QueryId=QueryId,CardCode=CardCode|",
        "PromotionList|Q|PromotesList:promotions|CardCode=CardCode,ItemCode=ItemCode,PromoteId=PromoteId|",
        // items and stock
        "BinAlloctionList|Q|List:bins|ItemCode=ItemCode,WhsCode=WhsCode|",
        "ExtendedItemsSearch|Q|ItemsList:items|VendorCode=CardCode,VendorName~ItemName|",
        "GetImageList|Q|img_list:items||",
        // ux/sales/ItemDetails_Dialog.updateItemInventory: first stock row is the summary, priceObj is read with CurrencyList
        "InventoryAndPrice|Q|inventory_list:inventory,itemHistory:doc_lines,itemHistoryFromAllBP:doc_lines/-CardCode,CurrencyList:currencies|ItemCode=ItemCode,WhsCode=WhsCode,CardCode=CardCode,FromDate>DocDate,DocTypes@DocType|total=inventory,price=priceObj",
        "InventoryByWarehouse|Q|inventory_list:inventory|ItemCode=ItemCode,WhsCode=WhsCode|",
        "StockInWarehouses|Q|InventoryList:stock_in_warehouses|ItemCode=ItemCode,GroupNum=ItemGroupId,WhsCodes@WhsCode|",
        "ItemAdd|A|items||key=ItemCode:I,need=ItemName",
        "ItemUpdate|U|items|ItemCode=ItemCode|need=ItemCode",
        "ItemAlternative|Q|ItemsList:item_alternatives|ItemCode=OrigItemCode|",
        "ItemBatchNumbers|Q|sn_List:batches|ItemCodeList@ItemCode,WhsCode=WhsCode|",
        "ItemBatchNumbersWithBinAllocations_|Q|List:batches|ItemCodes@ItemCode,WhsCodes@WhsCode|",
        "ItemBinAllocationsWithBatchNumbers|Q|List:batches|ItemCode=ItemCode,WhsCode=WhsCode|",
        "ItemBinLocations|Q|ItemList:bins|ItemCode=ItemCode,WhsCode=WhsCode|",
        "ItemDetails|Q|ItemsList:items|ItemCode=ItemCode|path=ItemCode",
        "ItemsCost|Q|ItemCostList:items_cost|ItemsCode@ItemCode|",
        // a document's serial dialog lists the serials on hand; a return or credit memo names its DocumentType and lists those sold (document())
        "ItemSerialNumbers|Q|ItemSerialNumberDetailsList:serials/OnHand=true,ItemSerialNumberDetailsList:serials/OnHand=false?DocumentType,SerialNumberDetails=serials|ItemCode=ItemCode,WhsCode=WhsCode,SerialNumber=SerialNumber,MnfSerialNumber=MnfNum|",
        "ItemsExpectedArrivals|Q|ItemPurchaseOrderDatesList:expected_arrivals|ItemCode=ItemCode,WhsCode=WhsCode|",
        "ItemSpecificHistory|Q|itemHistory:doc_lines,itemHistoryFromAllBP:doc_lines/-CardCode|ItemCode=ItemCode,CardCode=CardCode,FromDate>DocDate,DocTypes@DocType|",
        "ItemsQueriesList|Q|List:item_queries||",
        "ProductTreeUpdate|U|product_trees|ItemCode=ItemCode|need=ItemCode,upsert",
        "SapQueryList|Q|SapQueries:sap_queries||",
        "SapQueryResult|Q|||calc=query",
        "SerialNumbersUniqueDefaultSystem|Q|*=system_settings||",
        // misc
        "CompanyDetails|Q|company_dtl=company||",
        "Information|Q|*=server_info||",
        "Export|A|device_configs||key=ConfigId",
        "CurencyGet|Q|curr_list:currencies,*=local_currency||",
        "CurencySET|U|currencies|ISOCurrCod=CurrencyCode|upsert,set=CurrencyRate:Rate",
        "EmployeeList|Q|Employee_List:employees|roleID=roleID|",
        // old_lib/objects/LoadingAndDistribution: one row per item with its quantity over the documents due
        "LoadingAndDistribution|Q|loading_list:doc_lines|DocType=DocType,DocDueDate_start>DocDueDate,DocDueDate_end<DocDueDate,GroupCode=CardGrpCode|sum=doc_lines:Quantity,keys=itemcode:ItemCode+itemname:ItemName+quantity:Quantity",
        // ux/sales/DocumentHTML.OnPrintersListFinished reads the printers' names under Printers
        "PrintersList|Q|Printers:printers||rows=Name",
        "PrintLabel|A|print_jobs||unwrap=PrintLabel,key=JobId,need=PrintCode",
        "PrintPdf|A|print_jobs||key=JobId,need=FileName",
        "ProjectsAndTerritoriesList|Q|List:projects,Territories:territories||",
        "ProjectsList|Q|List:projects||",
        "ShipTypeList|Q|List:ship_types||",
        "TimeClockGet|Q|TimeClockObject_List:time_clock|SlpCode=SlpCode,FromDate>Date,ToDate<Date|",
        // old_lib/objects/TimeClock reads DeviceId and Token too; TimeClockActivity reads the status back in ErrorNote
        "TimeClockSet|A|time_clock||key=Id,need=SlpCode+Date+Status,set=DeviceId:DeviceId,dflt=Token:;Comment:,note=Status",
        // payments
        "CCTransaction|A|cc_transactions||key=TransactionId,reply=TransactionId",
        "CreditCardList|Q|crdList:credit_cards||",
        "CreditCardPaymentCodes|Q|CodesList:payment_codes||",
        "CreditCardSupplier|Q|Company=cc_company||",
        // pick lists, production
        "PickList_Create|Q|List:pick_lists|OrderNum=OrderNum|",
        "PickList_DeliveryNote|A|delivery_notes||key=DocumentNumber,need=AbsEntry,ref=AbsEntry:pick_lists,reply=DocumentNumber",
        "PickList_Update|U|pick_lists|AbsEntry=AbsEntry|unwrap=List,upsert",
        "ProductionOrder_Details|Q|ProdOrder=production_orders,Lines:production_order_lines|DocNum=DocNum|",
        "ProductionOrder_List|Q|List:production_orders||",
        "ProductionOrder_Update|U|production_orders|DocNum=DocNum|need=DocNum,set=PlannedQty:PlannedQuantity;Warehouse:WhsCode",
        "ProductionReceipt_Details|Q|ProdRecieptFrom=production_receipts,Lines:production_receipt_lines|DocNum=DocNum|",
        "ProductionReceipt_List|Q|List:production_receipts||",
        // old_lib/objects/production/ProductionReceiptDetails reads each line with its item's name and its order's quantities
        "ProductionReciept_Create|A|production_receipts||key=DocNum,reply=DocNum,lines=Lines:production_receipt_lines,linelook=ItemName:items.ItemName:ItemCode=ItemCode;PlannedQty:production_orders.PlannedQty:BaseRef=DocNum;CmpltQty:production_orders.CmpltQty:BaseRef=DocNum,linedflt=ItemType:4;UoMEntry:-1;UoMCode:Manual",
        // receipts
        "BPDefaultAccount|Q|BpDefaltAccount=bp_accounts|CardCode=CardCode|",
        "ReceiptCreate|A|receipts||key=DocNum,ref=CardCode:cards,reply=DocumentNumber+DocNum,fill",
        "ReceiptPDF|FILE|receipts|DocNum=DocNum|path=Token+DocNum,pdf",
        "ReceiptDetails|Q|*=receipts|ReceiptNumber=DocNum|",
        "ReceiptFundCodeList|Q|FundCodes:fund_codes||",
        "ReceiptHTML|LINK|receipts|docNumber=DocNum|fmt=fileExtention",
        "ReceiptList|Q|rctList:receipts|CardCode=CardCode,SlpCode=SlpCode,FromDate>DocDate,ToDate<DocDate|",
        // old_lib/objects/RecieptOpenBalances, computed in openBalances()
        "RecieptOpenBalances|Q|Doc_list:open_balances|CardCode=CardCode|",
        "ReverseInvoice|U|documents|InvNum=DocNum|need=InvNum,set=DocStatus:=C",
        // reports
        // objects/DebtAgingResultForBp, computed in calc() from the card's open balances
        "AgingofReceivablesReportCollapseByCard|Q||CardCode=CardCode|calc=months",
        "AgingRecievablesReport|LINK|aging|CardCode=CardCode,SlpCode=SlpCode,GroupCode=GroupCode,Territory=Territory|fmt=DashboardDocumentFormat",
        // reports: computed from the documents held (calc(), doc_lines)
        "DashboardGrossProfitReport|Q||CardCode=CardCode,SlpCode=SlpCode|calc=profit",
        "DashboardSalesReportCompare|Q||CardCode=CardCode,SlpCode=SlpCode,DocumentType=DocType|calc=points",
        "DashboardSlpSalesReportWithGoals|Q||DocumentTypes@DocType|calc=goals",
        "GeneralLedger|Q|GL_list:ledger|CardNum=CardCode,FromDate>RefDate,ToDate<RefDate|calc=ledger",
        "GeneralLedgerReport_CR|LINK|ledger|CardCode=CardCode,FromDate>RefDate|fmt=Format",
        "ItemReport|Q|List:doc_lines|ItemCode=ItemCode,CardCode=CardCode,SlpCode=SlpCode,CardGrpCode=CardGrpCode,ItemsGrpCode=ItemsGrpCode,DocType=DocType,FromDocDate>DocDate,TillDocDate<DocDate|sum=doc_lines:Quantity+TotalInvoices,keys=ItemCode+ItemName+Quantity+TotalInvoices",
        "PersonalReports_CR|LINK|personal_reports|FileName=FileName|fmt=Format",
        "PersonalReports_FilesList|Q|PersonalReportsFilesList:personal_reports||",
        // GeneralRoomHandler.insertPersonViewObjectList
        "PersonalSalesView|Q|ObjectViewList:sales_view|DocumentType=DocType|",
        "SalesAnalysisBP|Q|List:doc_lines|ItemCode=ItemCode,CardCode=CardCode,SlpCode=SlpCode,CardGrpCode=CardGrpCode,ItemsGrpCode=ItemsGrpCode,DocType=DocType,FromDocDate>DocDate,TillDocDate<DocDate|sum=doc_lines:Quantity+TotalAmount+TotalGrosProfit+TotalAmountOpenDocs+NumOfDocs,by=CardCode,keys=CardCode+CardName+CardGrpCode+TotalAmount+TotalGrosProfit+Quantity+NumOfDocs+TotalAmountOpenDocs",
        "SalesAnalysisItems|Q|List:doc_lines|ItemCode=ItemCode,CardCode=CardCode,SlpCode=SlpCode,CardGrpCode=CardGrpCode,ItemsGrpCode=ItemsGrpCode,DocType=DocType,FromDocDate>DocDate,TillDocDate<DocDate|sum=doc_lines:Quantity+TotalAmount+TotalGrosProfit+TotalAmountOpenDocs+NumOfDocs,keys=ItemCode+ItemName+ItemsGrpCode+TotalAmount+TotalGrosProfit+Quantity+NumOfDocs+TotalAmountOpenDocs",
        // sales opportunities
        "OpportunitiesUDF|Q|udf_list:opp_udf|OpprId=OpprId|",
        // opened ("O") at the stage of its last line; old_lib/objects/Opportunity reads every field
        "OpportunityAdd|A|opportunities||key=OpprId,need=CardCode,ref=CardCode:cards,reply=OpprId,set=Status:=O,look=StepLast:opp_lines.Step_Id;PredDate:opp_lines.CloseDate;CloPrcnt:opp_steps.CloPrcnt:StepLast=Id;CardName:cards.CardName:CardCode=CardCode;Territory:cards.Territory:CardCode=CardCode;AreaName:territories.Descript:Territory=TerritoryID;CprName:contacts.Name:CprCode=ContactCode;SlpName:agents.slpName:SlpCode=slpCode;SourceName:opp_sources.Name:Source=Id,dflt=CprName:;Source:0;SourceName:;AreaName:;Memo:,lines=opp_lines:opp_lines:OpenDate+SlpCode+SlpName,linelook=Step_Descript:opp_steps.Name:Step_Id=Id;ClosePrcnt:opp_steps.CloPrcnt:Step_Id=Id",
        "OpportunityAddStep|A|opp_lines||key=Line,need=OpprId",
        "OpportunityExtraData|Q|source_list:opp_sources,step_list:opp_steps||",
        // the customer map asks for the opportunities of the customers it marks (GoogleMapsActivity, OpportunityList)
        "OpportunityGroup|Q|opp_list:opportunities|opp_group@CardCode|",
        "OpportunityLineList|Q|line_list:opp_lines|OpprId=OpprId|",
        "OpportunityList|Q|opp_list:opportunities,Opportunity_Steps:opp_steps|SlpCode=SlpCode,Status=Status,Territory=Territory,StepLast=StepLast|",
        "OpportunityUpdate|U|opportunities|OpportunityId=OpprId|need=OpportunityId",
        // service calls
        "AttachmentsFiles|Q|filesList:attachments|CardCode=CardCode,AttachmentEntry=AbsEntry|",
        // a serial names one card, with its customer's calls; a customer or an item gets the serials to choose from (EquipmentCardFragment)
        "EquipmentCard|Q|EquipmentCard=equipment?SerialNumber+MnfNumber,SNByCardCodeList:equipment?CardCode,SNByItemCodeList:equipment?ItemCode|CardCode=CardCode,ItemCode=ItemCode,SerialNumber=SerialNumber,MnfNumber=MnfNumber|nest=BPServiceCallsList:service_calls:CardCode,keys=SN:SerialNumber+ItemCode",
        "EquipmentCard_UDF|Q|udf_list:eq_udf|EquipmentCardNum=InsId|",
        // objects/EquipmentCard reads the address with getString: the customer's address, as a server fills it
        "EquipmentCardAdd|A|equipment||key=InsId,need=ItemCode,ref=CardCode:cards,look=Block:addresses.Block:CardCode=CardCode;Building:addresses.Building:CardCode=CardCode;Street:addresses.Street:CardCode=CardCode;StreetNo:addresses.StreetNo:CardCode=CardCode;City:addresses.City:CardCode=CardCode;County:addresses.County:CardCode=CardCode;Zip:addresses.ZipCode:CardCode=CardCode;Country:addresses.Country:CardCode=CardCode,dflt=Block:;Building:;Street:;StreetNo:;City:;County:;State:;Zip:;Country:",
        "EquipmentCardUpdate|U|equipment|InsId=InsId|need=InsId",
        // connection_mapper/objects/ServiceCallMapObject reads each linked document as DocNumber, DocType and call_id
        "RelationshipMapServiceCall|Q|rm_obj:sc_relations|callID=callID|as=DocNumber:documentNumber;DocType:documentType;call_id:calll_id",
        "ServiceCall_CR|LINK|service_calls|CallID=callID|",
        // the equipment card lists its customer's calls and reads itemCode and itemName with getString (objects/EquipmentCard)
        "ServiceCallAdd|A|service_calls||key=callID+DocNum,need=CardCode,ref=CardCode:cards,reply=ErrorNote+callID,dflt=itemCode:;itemName:",
        "ServiceCallDelete|D|service_calls|callID=callID|need=callID",
        "ServiceCallEquipmentCard|Q|EquipmentCard=equipment|cardCode=CardCode|",
        "ServiceCallExpenses|Q|sc_obj:sc_expenses|calll_id=callID|",
        "ServiceCallRelationshipAdd|A|sc_relations||key=Id,need=calll_id+documentNumber,set=callID:calll_id",
        "ServiceCallsList|Q|sc_list:service_calls|technition_code=TechnicianCode,CardCode=CardCode,CallId=callID,DisplInCal=DisplInCal|page=20",
        "ServiceCallsTypesList|Q|sc_types:sc_types||",
        "ServiceCallUDF|Q|udf_list:sc_udf|callID=callID|",
        "ServiceCallUpdate|U|service_calls|callID=callID|need=callID",
        // stock counting, transfers, packs
        "InventoryCountTransactionsCreate|A|stock_counts||unwrap=Document,set=Document:Document,key=DocNum,reply=DocumentNumber",
        "InventoryCountTransactionsDetails|Q|*=stock_counts|DocNum=DocNum|",
        "InventoryCountTransactionsList|Q|List:stock_counts||",
        "InventoryCountTransactionsUpdate|U|stock_counts|DocNum=DocNum|unwrap=Document,set=Document:Document,need=DocNum",
        // open, dated today where the app sends no date; StockTransferList reads these fields of every row
        "StockTransferCreate|A|stock_transfers||key=DocNum,reply=DocumentNumber,echo=IsDraft,dflt=CardCode:;CardName:;Comments:;DocStatus:O;DocDate:today;DocDueDate:today",
        // the transfer as old_lib/objects/stock_transfer/StockTransferDetails reads it under doc, calc()
        "StockTransferDetails|Q|doc=stock_transfers|DocumentNumber=DocNum|calc=lines",
        "StockTransferList|Q|Doc_list:stock_transfers|CardCode=CardCode,DocType=DocType,DocNum=DocNum,FromDocDate>DocDate,TillDocDate<DocDate,IsDraft=IsDraft|",
        "StockTransferRequestUpdate|U|stock_transfers|DocNum=DocNum|need=DocNum",
        "ESDCloseItemsOnPack|U|esd_packs|OrderEntry=OrderEntry|need=OrderEntry,set=Closed:=Y",
        // the pack as old_lib/objects/supply_chain/pod/PODCollect sends it and PODCollectList reads it back
        "ESDCollectItemsOnPack|A|esd_packs||unwrap=oPackItems,key=DocEntry,need=OrderEntry",
        "ESDGetItemsFromPack|Q|List:esd_packs|OrderEntry=OrderEntry|",
        "ESDGetOboxList|Q|List:esd_boxes||",
        // files
        "UploadAttachedFileToBP|UP|attachments||path=FileExt+Kind+CardCode+DeviceId",
        "UploadAttachedImageToDocument|UP|attachments||path=DocNum+FileExt+DocType+DeviceId",
        "UploadAttachedImageToDraftDoc|UP|attachments||path=DocNum+FileExt+DocType+DeviceId",
        "SigningGeneralReport|UP|signatures|FileName=FileName|path=SlpCode+FileExt+FileName,signed=personal_reports",
        // signed document / receipt: the signature is kept and the signed PDF's link answered in ErrorNote (DocumentHTML)
        "UploadSignedDoc|UP|signatures|DocNum=DocNum,DocType=DocType|path=Token+DocNum+FileExt+FileName+DocType+IsDraft,signed=documents",
        "UploadSignedReceipt|UP|signatures|DocNum=DocNum|path=Token+CardCode+DocNum+FileExt,signed=receipts",
        "UploadItemImage|UP|item_images|ItemCode=ItemCode|path=Token+ItemCode,image",
        "AttachFile|FILE|attachments|AbsEntry=AbsEntry,Line=Line|path=Token+AbsEntry+Line",
        "GetImage|FILE|items|ItemCode=ItemCode|path=Folder+ItemCode",
        "GetImage_|FILE|items|ItemImageLink=ItemImageLink|path=Token+ItemImageLink",
        "GetBpCardImage|FILE|cards|CardCode=CardCode|path=Folder+CardCode",
        "CompanyLogo|FILE|company||path=Token",
        "Files|FILE|files|Name=Name|path=Name",
        // licence and add-on registration: always refused
        "Register|REF||",
        // license/TaskImportSettings: the last configuration this device exported, under "config" (ConfigurationManager.parcelJSONObject)
        "Import|Q|config=device_configs|DeviceId=device_id|last",
        // the vendor's configuration server keeps each device's push token (FirebaseManager reads only the 200)
        "RegisterFCMToken|U|fcm_tokens|DeviceId=DeviceId|need=FCM_Token,upsert,set=FCM_Token:FCM_Token;DeviceId:DeviceId",
    };

    static final String[] COMMON = {"Token", "DeviceId", "FCM_Token", "Location"};
    /** objects/DocumentType: BILLING_DOCUMENTS (invoices, credit memos), DELIVERY_NOTES_AND_RETURNS. */
    static final Map<String, String> GROUPS = Map.of("46", "[4,6]", "35", "[3,5]");
    static final Pattern SVC = Pattern.compile("^(.*/)([A-Za-z0-9]+)_API\\.svc/([^/]*)/?(.*)$");

    final Map<String, List<JsonObject>> db = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** Each record's update time (yyyyMMddHHmmss); seed records carry a day before the start, so a delta since a first sync holds only what changed. */
    final Map<JsonObject, String> stamps = new IdentityHashMap<>();
    String loaded = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - 86400000L));
    final Map<String, String[]> routes = new HashMap<>();
    final List<String> calls = new ArrayList<>();
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    HttpsServer http;
    HttpServer plain;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        String data = args.length > 1 ? args[1] : "stubs/server/data.json";
        ErpServerStub s = start(port, data);
        System.out.println("ERP server stand-in on https://127.0.0.1:" + s.getPort() + "/B1_API.svc/ (data " + data + ")");
        System.out.println("Date service and old licence servers on http://127.0.0.1:" + s.getHttpPort() + "/service/rest/srv/");
        Thread.currentThread().join();
    }

    public static ErpServerStub start(int port, String dataFile) throws Exception {
        ErpServerStub s = new ErpServerStub();
        for (String r : ROUTES) s.routes.put(r.substring(0, r.indexOf('|')), (r + "| | | ").split("\\|"));
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(new File(dataFile).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
            s.db.put(e.getKey(), rows);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(new File(dataFile).getAbsoluteFile().getParentFile(), "stub.p12"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        s.http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.http.setExecutor(Executors.newCachedThreadPool());
        s.http.createContext("/", s::handle);
        s.http.start();
        s.plain = HttpServer.create(new InetSocketAddress("127.0.0.1", port == 0 ? 0 : port + 1), 0);
        s.plain.createContext("/", s::handlePlain);
        s.plain.start();
        return s;
    }

    public int getPort() { return http.getAddress().getPort(); }

    /** The plain-HTTP listener: the date service and the old licence servers. */
    public int getHttpPort() { return plain.getAddress().getPort(); }

    public void stop() { http.stop(0); plain.stop(0); }

    /** The records of a table, for tests that check what the app sent. */
    public synchronized List<JsonObject> table(String name) { return new ArrayList<>(rows(name)); }

    /** Every path asked for so far, with its answer code, e.g. "/LIC_API.svc/ImportLicense/x 403". */
    public synchronized List<String> calls() { return new ArrayList<>(calls); }

    /**
     * Changes the records of a table that match every field of the JSON object {@code match} to
     * the values in the JSON object {@code values}, as a change made at the server between two
     * syncs, and stamps their update time. Answers how many records changed.
     */
    public synchronized int change(String table, String match, String values) {
        JsonObject m = JsonParser.parseString(match).getAsJsonObject();
        List<String[]> key = new ArrayList<>();
        for (String k : m.keySet()) key.add(new String[]{k, "=", k, null});
        List<JsonObject> found = find(table, key, m);
        for (JsonObject o : found) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(values).getAsJsonObject().entrySet()) o.add(e.getKey(), e.getValue());
            touch(o);
        }
        return found.size();
    }

    List<JsonObject> rows(String name) {
        switch (name) {
            case "doc_lines": return lines();
            case "open_balances": return openBalances();
            case "balances": return balances();
            case "ledger": return ledger();
            case "aging": return aging();
            case "stock_in_warehouses": return stock();
        }
        return db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    static double round2(double d) { return Math.round(d * 100) / 100.0; }

    /** One row per line of the documents held (drafts left out), newest first: history and report rows. */
    List<JsonObject> lines() {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> docs = rows("documents");
        for (int d = docs.size() - 1; d >= 0; d--) {
            JsonObject doc = docs.get(d), body = doc.has("doc") ? doc.getAsJsonObject("doc") : new JsonObject();
            if (str(doc.get("IsDraft")).equals("true") || !body.has("item_list")) continue;
            List<JsonObject> card = find("cards", parseList("CardCode=CardCode"), doc);
            for (JsonElement e : body.getAsJsonArray("item_list")) {
                JsonObject l = e.getAsJsonObject(), r = new JsonObject();
                for (String k : "DocNum DocEntry DocType DocDate DocDueDate CardCode CardName SlpCode".split(" ")) r.add(k, doc.get(k));
                List<JsonObject> item = find("items", parseList("ItemCode=ItemCode"), l), cost = find("items_cost", parseList("ItemCode=ItemCode"), l);
                double qty = dbl(l.get("Quantity")), before = dbl(l.get("ItemPrice")), disc = dbl(l.get("DiscountPercent"));
                double total = round2(l.has("LineTotal") ? dbl(l.get("LineTotal")) : before * qty * (1 - disc / 100));
                r.addProperty("Status", str(doc.get("DocStatus")));
                r.addProperty("CardGrpCode", card.isEmpty() ? "" : str(card.get(0).get("GroupCode")));
                r.add("ItemCode", l.get("ItemCode"));
                r.addProperty("ItemName", item.isEmpty() ? str(l.get("ItemName")) : str(item.get(0).get("ItemName")));
                r.addProperty("ItemsGrpCode", item.isEmpty() ? "" : str(item.get(0).get("ItemGroupId")));
                r.addProperty("Quantity", qty);
                r.addProperty("PriceBefDi", before);
                r.addProperty("Discount", disc);
                r.addProperty("Price", qty == 0 ? before : round2(total / qty));
                r.addProperty("TotalAmount", total);
                r.addProperty("TotalGrosProfit", round2(total - qty * (cost.isEmpty() ? 0 : dbl(cost.get(0).get("CostPrice")))));
                r.addProperty("TotalAmountOpenDocs", str(doc.get("DocStatus")).equals("O") ? total : 0);
                r.addProperty("TotalInvoices", num(doc.get("DocType")) == 4 ? total : 0);
                r.addProperty("NumOfDocs", 1);
                out.add(r);
            }
        }
        return out;
    }

    /** Open invoices (4) and credit memos (6) held, less what receipts applied to them (payment.openInvoiceList). */
    List<JsonObject> openBalances() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : rows("documents")) {
            int type = num(d.get("DocType"));
            if ((type != 4 && type != 6) || str(d.get("IsDraft")).equals("true") || !str(d.get("DocStatus")).equals("O")) continue;
            double paid = 0;
            for (JsonObject r : rows("receipts")) {
                JsonElement list = r.has("payment") && r.get("payment").isJsonObject() ? r.getAsJsonObject("payment").get("openInvoiceList") : null;
                if (list != null && list.isJsonArray()) for (JsonElement e : list.getAsJsonArray())
                    if (str(e.getAsJsonObject().get("DocEntry")).equals(str(d.get("DocEntry"))) && num(e.getAsJsonObject().get("InvoiceType")) == type)
                        paid += dbl(e.getAsJsonObject().get("SumApplied"));
            }
            double open = round2((type == 6 ? -1 : 1) * dbl(d.get("DocTotal")) - paid);
            if (open == 0) continue;
            JsonObject o = new JsonObject();
            for (String k : "DocEntry DocNum CardCode CardName DocTotal".split(" ")) o.add(k, d.get(k));
            o.add("Date", d.get("DocDate"));
            o.add("DueDate", d.get("DocDueDate"));
            o.addProperty("InvoiceType", type);
            o.addProperty("LineId", 0);
            o.addProperty("OpenBalance", open);
            o.addProperty("Paid", round2(paid));
            out.add(o);
        }
        return out;
    }

    /**
     * Each card's balance and obligo (old_lib/objects/Obligo) from its open invoices, orders and
     * delivery notes, and the cheques of its receipts not yet due (held, not yet paid by the bank).
     */
    List<JsonObject> balances() {
        List<JsonObject> out = new ArrayList<>(), open = openBalances();
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        for (JsonObject c : rows("cards")) {
            double invoices = 0, orders = 0, notes = 0, cheques = 0;
            for (JsonObject o : open) if (str(o.get("CardCode")).equals(str(c.get("CardCode")))) invoices += dbl(o.get("OpenBalance"));
            for (JsonObject d : find("documents", parseList("CardCode=CardCode,DocStatus==O,IsDraft=IsDraft!false"), c)) {
                if (num(d.get("DocType")) == 2) orders += dbl(d.get("DocTotal"));
                if (num(d.get("DocType")) == 3) notes += dbl(d.get("DocTotal"));
            }
            JsonArray unpaid = new JsonArray();
            for (JsonObject r : find("receipts", parseList("CardCode=CardCode"), c)) {
                JsonElement list = r.has("payment") && r.get("payment").isJsonObject() ? r.getAsJsonObject("payment").get("checkList") : null;
                if (list != null && list.isJsonArray()) for (JsonElement e : list.getAsJsonArray()) {
                    JsonObject k = e.getAsJsonObject(), u = new JsonObject();
                    if (date(str(k.get("DueDate"))).compareTo(today) <= 0) continue;
                    cheques += dbl(k.get("CheckSum"));
                    u.addProperty("CheckDate", str(k.get("DueDate")));
                    u.addProperty("CheckKey", num(r.get("DocNum")));
                    u.addProperty("CheckNumber", num(k.get("CheckNumber")));
                    u.addProperty("CheckSum", dbl(k.get("CheckSum")));
                    unpaid.add(u);
                }
            }
            double obligo = round2(invoices + orders + notes + cheques), line = dbl(c.get("CreditLimit"));
            JsonObject b = new JsonObject();
            b.add("CardCode", c.get("CardCode"));
            b.addProperty("CardDiscount", dbl(c.get("Discount")));
            b.addProperty("CreditLine", line);
            b.addProperty("OpnInvTotal", round2(invoices));
            b.addProperty("Cumulative_Balance", round2(invoices));
            b.addProperty("Total_Card_Balance", round2(invoices));
            b.addProperty("Total_Open_Orders", round2(orders));
            b.addProperty("Total_Open_Delivery_Note", round2(notes));
            b.addProperty("Obligo", obligo);
            b.addProperty("ObligoDeviation", round2(line - obligo));
            b.addProperty("IsExceed", line - obligo < 0);
            b.addProperty("Total_Undeposited_Cheques", round2(cheques));
            b.addProperty("Total_Unrepaided_Cheques", round2(cheques));
            b.add("UnrepaidedCheckList", unpaid);
            out.add(b);
        }
        return out;
    }

    /**
     * The cards' journal lines (old_lib/objects/GeneralLedger.GeneralLedgerObject; DocType is the
     * app's, 7 a receipt, as GeneralLedgerAdapter opens them): a debit per invoice, a credit per
     * credit memo and receipt held, by date, each with its card's balance after it.
     */
    List<JsonObject> ledger() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : find("documents", parseList("IsDraft=IsDraft!false"), new JsonObject()))
            if (num(d.get("DocType")) == 4 || num(d.get("DocType")) == 6) out.add(entry(d, num(d.get("DocType"))));
        for (JsonObject r : rows("receipts")) out.add(entry(r, 7));
        out.sort(java.util.Comparator.comparing(o -> date(str(o.get("RefDate")))));
        Map<String, Double> balance = new HashMap<>();
        for (JsonObject o : out)
            o.addProperty("CumulativeBalance", round2(balance.merge(str(o.get("CardCode")), dbl(o.get("Debit")) - dbl(o.get("Credit")), Double::sum)));
        return out;
    }

    static JsonObject entry(JsonObject d, int type) {
        JsonObject l = new JsonObject();
        l.add("CardCode", d.get("CardCode"));
        l.add("RefDate", d.get("DocDate"));
        l.addProperty("AcctName_BPName", str(d.get("CardName")));
        l.addProperty("Acctcode_BP", str(d.get("CardCode")));
        l.addProperty("Debit", type == 4 ? dbl(d.get("DocTotal")) : 0);
        l.addProperty("Credit", type == 4 ? 0 : dbl(d.get("DocTotal")));
        l.addProperty("DocNum", str(d.get("DocNum")));
        l.addProperty("DocType", type);
        l.addProperty("OffsetAccount", type == 7 ? "100000" : "400000");
        l.addProperty("OffsetAcctName", type == 7 ? "Bank" : "Sales");
        l.addProperty("PostingDate", str(d.get("DocDate")));
        l.addProperty("Remarks", (type == 7 ? "Receipt " : type == 4 ? "Invoice " : "Credit memo ") + str(d.get("DocNum")));
        l.addProperty("TransactioNom", num(d.get("DocNum")));
        return l;
    }

    /** Each card's open balances (AgingRecievablesReport) by the days since they fell due: 0-30 (and not yet due), 31-60, 61-90, over 90. */
    List<JsonObject> aging() {
        Map<String, JsonObject> cards = new LinkedHashMap<>();
        java.time.LocalDate today = java.time.LocalDate.now();
        for (JsonObject o : openBalances()) {
            JsonObject a = cards.computeIfAbsent(str(o.get("CardCode")), k -> {
                JsonObject c = find("cards", parseList("CardCode=CardCode"), o).stream().findFirst().orElse(new JsonObject()), n = new JsonObject();
                for (String f : "CardCode CardName SlpCode GroupCode Territory".split(" ")) n.add(f, c.get(f));
                for (String f : "Balance Days0_30 Days31_60 Days61_90 Over90".split(" ")) n.addProperty(f, 0);
                return n;
            });
            String due = date(str(o.get("DueDate")));
            long days = due.matches("\\d{8}") ? java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(due, java.time.format.DateTimeFormatter.BASIC_ISO_DATE), today) : 0;
            String bucket = days <= 30 ? "Days0_30" : days <= 60 ? "Days31_60" : days <= 90 ? "Days61_90" : "Over90";
            for (String f : new String[]{"Balance", bucket}) a.addProperty(f, round2(dbl(a.get(f)) + dbl(o.get("OpenBalance"))));
        }
        return new ArrayList<>(cards.values());
    }

    /** StockInWarehouses rows (old_lib/objects/stock_transfer/StockInWarehouses) from the inventory table that the Inventory route reads. */
    List<JsonObject> stock() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : rows("inventory")) {
            JsonObject o = s.deepCopy(), item = find("items", parseList("ItemCode=ItemCode"), s).stream().findFirst().orElse(new JsonObject());
            o.addProperty("ItemName", str(item.get("ItemName")));
            o.addProperty("ItemGroupId", str(item.get("ItemGroupId")));
            o.addProperty("WhsName", find("warehouses", parseList("WhsCode=WhsCode"), s).stream().map(w -> str(w.get("WhsName"))).findFirst().orElse(""));
            o.addProperty("IsCommited", dbl(s.get("IsCommitted")));
            o.addProperty("AvailableInv", dbl(s.get("OnHand")) - dbl(s.get("IsCommitted")) + dbl(s.get("OnOrder")));
            o.addProperty("InvUom", "Unit");
            out.add(o);
        }
        return out;
    }

    /**
     * Dashboard reports from the documents held: points (DashboardSalesReportCompare, PointsList
     * per month, day or hour of the current and the compared date), profit
     * (DashboardGrossProfitReport, GrossProfitGraph of the last NumOfMonth months' invoices) and
     * goals (DashboardSlpSalesReportWithGoals, PointerGoals per agent and document type).
     */
    void calc(String name, List<String[]> filters, JsonObject req, JsonObject out) {
        List<String[]> f = new ArrayList<>(filters);
        f.addAll(parseList("IsDraft=IsDraft!false"));
        List<JsonObject> docs = find("documents", f, req);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        if (name.equals("points")) {
            String period = str(req.get("PeriodType"));
            int n = period.equals("M") ? 31 : period.equals("D") ? 24 : 12, len = period.equals("M") ? 6 : period.equals("D") ? 8 : 4;
            String[] when = {date(str(req.get("CurrentDate"))), date(str(req.get("CompareDate")))};
            double[][] sum = new double[2][n + 1];
            for (JsonObject d : docs) {
                String at = date(str(d.get("DocDate"))) + stamp(d).substring(8, 10);
                int x = Integer.parseInt(period.equals("M") ? at.substring(6, 8) : period.equals("D") ? at.substring(8, 10) : at.substring(4, 6));
                for (int i = 0; i < 2; i++) if (at.startsWith((when[i].matches("\\d{8}") ? when[i] : today).substring(0, len))) sum[i][x == 0 ? n : x] += dbl(d.get("DocTotal"));
            }
            JsonArray points = new JsonArray();
            for (int x = 1; x <= n; x++) {
                JsonObject p = new JsonObject();
                p.addProperty("DateTime_x", String.valueOf(x));
                p.addProperty("CurrentSum_y1", round2(sum[0][x]));
                p.addProperty("CompareSum_y2", round2(sum[1][x]));
                points.add(p);
            }
            out.add("PointsList", points);
        } else if (name.equals("profit")) {
            List<JsonObject> target = find("gross_profit", parseList("CardCode=CardCode,SlpCode=SlpCode"), req);
            out.addProperty("TargetGrossProfit", target.isEmpty() ? 0 : dbl(target.get(0).get("TargetGrossProfit")));
            JsonArray months = new JsonArray();
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.add(java.util.Calendar.MONTH, 1 - Math.max(1, num(req.get("NumOfMonth"))));
            for (int i = Math.max(1, num(req.get("NumOfMonth"))); i > 0; i--, c.add(java.util.Calendar.MONTH, 1)) {
                String ym = new SimpleDateFormat("yyyyMM").format(c.getTime());
                double profit = 0;
                for (JsonObject l : find("doc_lines", parseList("CardCode=CardCode,SlpCode=SlpCode,DocType==4"), req))
                    if (date(str(l.get("DocDate"))).startsWith(ym)) profit += dbl(l.get("TotalGrosProfit"));
                JsonObject m = new JsonObject();
                m.addProperty("MonthID", c.get(java.util.Calendar.MONTH) + 1);
                m.addProperty("MonthGrossProfit", round2(profit));
                months.add(m);
            }
            out.add("GrossProfitPointsList", months);
        } else if (name.equals("goals")) {
            String period = str(req.get("Year")) + (num(req.get("Month")) > 0 ? String.format("%02d", num(req.get("Month"))) : "");
            JsonArray agents = new JsonArray();
            for (JsonObject a : rows("agents")) {
                JsonObject q = new JsonObject();
                q.add("SlpCode", a.get("slpCode"));
                q.add("SlpCodes", req.get("SlpCodes"));
                if (!matches(q, parseList("SlpCodes@SlpCode"), req)) continue;
                List<JsonObject> goal = find("slp_goals", parseList("SlpCode=SlpCode"), q);
                JsonObject g = new JsonObject();
                g.add("SlpCode", a.get("slpCode"));
                g.add("SlpName", a.get("slpName"));
                g.addProperty("Goal", goal.isEmpty() ? 0 : num(goal.get(0).get("Goal")));
                JsonArray totals = new JsonArray();
                for (JsonElement type : req.has("DocumentTypes") && req.get("DocumentTypes").isJsonArray() ? req.getAsJsonArray("DocumentTypes") : new JsonArray()) {
                    double total = 0;
                    for (JsonObject d : docs)
                        if (str(d.get("SlpCode")).equals(str(a.get("slpCode"))) && str(d.get("DocType")).equals(str(type)) && date(str(d.get("DocDate"))).startsWith(period)) total += dbl(d.get("DocTotal"));
                    JsonObject t = new JsonObject();
                    t.addProperty("DocumentType", num(type));
                    t.addProperty("Total", round2(total));
                    totals.add(t);
                }
                g.add("DashboardObjectList", totals);
                agents.add(g);
            }
            out.add("DashboardObjectPointsList", agents);
        } else if (name.equals("ledger")) {
            // GeneralLedgerFragment: OpeningBalance before the from-date, Balance after the last line
            double opening = 0, balance = 0;
            for (JsonObject l : find("ledger", parseList("CardNum=CardCode,ToDate<RefDate"), req)) {
                balance += dbl(l.get("Debit")) - dbl(l.get("Credit"));
                if (date(str(l.get("RefDate"))).compareTo(date(str(req.get("FromDate")))) < 0) opening += dbl(l.get("Debit")) - dbl(l.get("Credit"));
            }
            out.addProperty("OpeningBalance", round2(opening));
            out.addProperty("Balance", round2(balance));
        } else if (name.equals("months")) {
            // Result as objects/DebtAgingResultForBp reads it: one entry per month of the last NumOfMonth
            // (MonthID 1-12, this month first, with what falls due later) holding the card's open
            // balances due in it, then MonthID -1 for those due before (DebtAgingForBpCardAdapter)
            int n = Math.max(1, num(req.get("NumOfMonth")));
            JsonObject card = find("cards", parseList("CardCode=CardCode"), req).stream().findFirst().orElse(new JsonObject()), result = new JsonObject();
            result.addProperty("BpGroupCode", num(card.get("GroupCode")));
            result.addProperty("CardCode", str(card.get("CardCode")));
            result.addProperty("CardName", str(card.get("CardName")));
            JsonArray months = new JsonArray();
            java.time.YearMonth month = java.time.YearMonth.now();
            for (int i = 0; i <= n; i++, month = month.minusMonths(1)) {
                JsonArray list = new JsonArray();
                double sum = 0;
                for (JsonObject o : find("open_balances", parseList("CardCode=CardCode"), req)) {
                    String due = (date(str(o.get("DueDate"))) + "000000").substring(0, 6), ym = month.toString().replace("-", "");
                    if (i == n ? due.compareTo(ym) > 0 : i == 0 ? due.compareTo(ym) < 0 : !due.equals(ym)) continue;
                    JsonObject d = new JsonObject();
                    d.add("DocDate", o.get("Date"));
                    d.add("DocDueDate", o.get("DueDate"));
                    for (String k : "DocEntry DocNum InvoiceType".split(" ")) d.addProperty(k.equals("InvoiceType") ? "DocType" : k, num(o.get(k)));
                    d.add("TotalSum", o.get("OpenBalance"));
                    list.add(d);
                    sum += dbl(o.get("OpenBalance"));
                }
                JsonObject m = new JsonObject();
                m.addProperty("MonthID", i == n ? -1 : month.getMonthValue());
                m.addProperty("TotalSum", round2(sum));
                m.add("DocsList", list);
                months.add(m);
            }
            result.add("MonthList", months);
            out.add("Result", result);
        } else if (name.equals("query")) {
            // the held query (sap_queries: From, Where, GroupBy, Sum) run over what the stand-in holds;
            // old_lib/objects/SapQuery reads each row as [{Key, Type, Value}]
            JsonObject asked = req.has("SapQuery") && req.get("SapQuery").isJsonObject() ? req.getAsJsonObject("SapQuery") : req;
            JsonArray rows = new JsonArray();
            for (JsonObject q : find("sap_queries", parseList("QueryID=QueryID"), asked)) {
                Map<String, String> by = Map.of("by", str(q.get("GroupBy")), "sum", str(q.get("From")) + ":" + str(q.get("Sum")));
                for (JsonObject o : summed(find(str(q.get("From")), parseList(str(q.get("Where"))), asked), null, by)) {
                    JsonArray row = new JsonArray();
                    for (String k : (str(q.get("GroupBy")) + "+" + str(q.get("Sum"))).split("\\+")) {
                        boolean number = o.get(k) != null && o.get(k).isJsonPrimitive() && o.get(k).getAsJsonPrimitive().isNumber();
                        JsonObject v = new JsonObject();
                        v.addProperty("Key", k);
                        v.addProperty("Type", number ? "double" : "string");
                        v.addProperty("Value", number ? String.valueOf(round2(dbl(o.get(k)))) : str(o.get(k)));
                        row.add(v);
                    }
                    rows.add(row);
                }
            }
            out.add("QueryResults", rows);
        } else if (name.equals("udf")) {
            // old_lib/objects/udf/ItemUDFList: Items[{ItemCode, ItemGroupCode, UdfList[{Description, FieldID, Name, Value}]}]
            // with the fields named in UdfNames (every field when none are named) and the item's values
            JsonArray items = new JsonArray();
            for (JsonObject i : rows("items")) {
                JsonObject values = find("item_udf_values", parseList("ItemCode=ItemCode"), i).stream().findFirst().orElse(new JsonObject()), item = new JsonObject();
                JsonArray udf = new JsonArray();
                for (JsonObject field : find("item_udf_fields", parseList("UdfNames@Name"), req)) {
                    JsonObject u = new JsonObject();
                    u.add("Description", field.get("Description"));
                    u.addProperty("FieldID", num(new JsonPrimitive(str(field.get("Key")).replaceAll("\\D", ""))));
                    u.add("Name", field.get("Name"));
                    u.addProperty("Value", str(values.get(str(field.get("Key")))));
                    udf.add(u);
                }
                item.add("ItemCode", i.get("ItemCode"));
                item.addProperty("ItemGroupCode", num(i.get("ItemGroupId")));
                item.add("UdfList", udf);
                items.add(item);
            }
            out.add("Items", items);
        } else if (name.equals("lines")) {
            // the transfer's dates as dd/MM/yyyy, each line with its total: Price x Quantity where the record holds none
            JsonObject doc = out.has("doc") ? out.getAsJsonObject("doc") : new JsonObject();
            for (String k : "DocDate DocDueDate TaxDate".split(" ")) {
                String d = date(str(doc.get(k)));
                if (d.matches("\\d{8}")) doc.addProperty(k, d.substring(6) + "/" + d.substring(4, 6) + "/" + d.substring(0, 4));
            }
            if (doc.has("Lines")) for (JsonElement e : doc.getAsJsonArray("Lines"))
                if (!e.getAsJsonObject().has("LineTotal")) e.getAsJsonObject().addProperty("LineTotal", round2(dbl(e.getAsJsonObject().get("Price")) * dbl(e.getAsJsonObject().get("Quantity"))));
        } else if (name.equals("fields")) {
            // udf_list[{DefaultValue, Description, FieldID, Name, Table, Type}]: each field with the asked item's value (none when no item is asked)
            JsonObject values = any(req.get("ItemCode")) ? find("item_udf_values", parseList("ItemCode=ItemCode"), req).stream().findFirst().orElse(new JsonObject()) : new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject field : rows("item_udf_fields")) {
                JsonObject u = keys(field, "Description+Name+Table+Type");
                u.addProperty("DefaultValue", str(values.get(str(field.get("Key")))));
                u.addProperty("FieldID", num(new JsonPrimitive(str(field.get("Key")).replaceAll("\\D", ""))));
                list.add(u);
            }
            out.add("udf_list", list);
        }
    }

    /**
     * A new receipt as a server keeps it: the customer's name, today's date and the total of its
     * payments. Answers why it is refused when the sums it applies to documents exceed that total.
     */
    String receipt(JsonObject rec) {
        List<JsonObject> card = find("cards", parseList("CardCode=CardCode"), rec);
        if (!card.isEmpty()) rec.add("CardName", card.get(0).get("CardName"));
        rec.addProperty("DocDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        rec.add("DocDueDate", rec.get("DocDate"));
        JsonObject pay = rec.has("payment") && rec.get("payment").isJsonObject() ? rec.getAsJsonObject("payment") : new JsonObject();
        double total = pay.has("cash") && pay.get("cash").isJsonObject() ? dbl(pay.getAsJsonObject("cash").get("CashSum")) : 0;
        for (String[] l : new String[][]{{"checkList", "CheckSum"}, {"creditCardList", "CreditSum"}, {"bankTransferList", "TransferSum"}})
            if (pay.has(l[0]) && pay.get(l[0]).isJsonArray()) for (JsonElement e : pay.getAsJsonArray(l[0])) total += dbl(e.getAsJsonObject().get(l[1]));
        rec.addProperty("DocTotal", round2(total));
        double applied = 0;
        if (pay.has("openInvoiceList") && pay.get("openInvoiceList").isJsonArray()) for (JsonElement e : pay.getAsJsonArray("openInvoiceList")) applied += dbl(e.getAsJsonObject().get("SumApplied"));
        return round2(applied) > round2(total) ? String.format(java.util.Locale.ROOT, "The sums applied (%.2f) exceed the payment (%.2f)", applied, total) : null;
    }

    static String now() { return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()); }

    JsonObject touch(JsonObject o) { stamps.put(o, now()); return o; }

    String stamp(JsonObject o) { return stamps.getOrDefault(o, loaded); }

    /** The last-sync time a sync request sends (Sync_From_Date dd-MM-yyyy, or FromDate and FromTime), as yyyyMMddHHmmss. */
    static String since(JsonObject req) {
        String d = str(req.get("Sync_From_Date")), t = "";
        if (d.isEmpty()) { d = str(req.get("FromDate")); t = str(req.get("FromTime")).replace(":", ""); }
        if (d.isEmpty() || !date(d).matches("\\d{8}")) return null;
        if (!t.matches("\\d*")) t = "";
        return date(d) + ((t.length() % 2 == 1 ? "0" : "") + t + "000000").substring(0, 6);
    }

    /**
     * Rows summed per group (option by, default per item) over the fields named in sum=table:F+G
     * (all numbers when none are named); NumOfDocs counts the documents of the group. With a
     * since time, only groups with a row changed since then.
     */
    List<JsonObject> summed(List<JsonObject> rows, String since, Map<String, String> opt) {
        String[] by = opt.getOrDefault("by", "ItemCode").split("\\+");
        String[] sum = opt.getOrDefault("sum", "").split(":");
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject o : rows) {
            StringBuilder k = new StringBuilder();
            for (String b : by) k.append(str(o.get(b))).append('|');
            groups.computeIfAbsent(k.toString(), x -> new ArrayList<>()).add(o);
        }
        List<JsonObject> out = new ArrayList<>();
        for (List<JsonObject> g : groups.values()) {
            if (since != null && g.stream().allMatch(o -> stamp(o).compareTo(since) < 0)) continue;
            JsonObject total = strip(g.get(0));
            for (JsonObject o : g.subList(1, g.size())) {
                total.remove("WhsCode");
                for (Map.Entry<String, JsonElement> e : o.entrySet())
                    if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isNumber() && total.has(e.getKey())
                            && (sum.length < 2 || ("+" + sum[1] + "+").contains("+" + e.getKey() + "+")))
                        total.addProperty(e.getKey(), dbl(total.get(e.getKey())) + dbl(e.getValue()));
            }
            if (total.has("NumOfDocs")) total.addProperty("NumOfDocs", g.stream().map(o -> str(o.get("DocNum"))).distinct().count());
            out.add(total);
        }
        return out;
    }

    /** as=Dst:F;Dst:F+G;Dst:=json: a copy of the row with Dst set to F's value, to F, G... joined by ", ", or to a constant. */
    static JsonObject as(JsonObject o, String spec) {
        JsonObject c = o.deepCopy();
        for (String s : spec.split(";")) {
            String[] kv = s.split(":", 2);
            if (kv[1].startsWith("=")) c.add(kv[0], JsonParser.parseString(kv[1].substring(1)));
            else if (!kv[1].contains("+")) c.add(kv[0], o.get(kv[1]));
            else c.addProperty(kv[0], String.join(", ", java.util.Arrays.stream(kv[1].split("\\+")).map(f -> str(o.get(f))).filter(v -> !v.isEmpty()).toArray(String[]::new)));
        }
        return c;
    }

    /** A list row as the fields named in keys=a:F+G (a renamed from F). */
    static JsonObject keys(JsonObject o, String keys) {
        JsonObject k = new JsonObject();
        for (String n : keys.split("\\+")) k.add(n.split(":")[0], o.get(n.contains(":") ? n.split(":")[1] : n));
        return k;
    }

    /** BP_UDF_Search: every UDF value sent (with a value) is among the values kept for the card. */
    boolean udfMatch(JsonObject card, String[] udf, JsonObject req) {
        if (!req.has(udf[1]) || !req.get(udf[1]).isJsonArray()) return true;
        for (JsonElement w : req.getAsJsonArray(udf[1])) {
            JsonObject u = w.getAsJsonObject();
            if (any(u.get("DefaultValue")) && find(udf[0], parseList("CardCode=CardCode"), card).stream()
                    .noneMatch(o -> str(o.get("FieldID")).equals(str(u.get("FieldID"))) && str(o.get("DefaultValue")).equals(str(u.get("DefaultValue"))))) return false;
        }
        return true;
    }

    /** A UDF definition with the value kept for the document asked for, if any. */
    JsonObject udfValue(JsonObject field, String table, List<String[]> filters, JsonObject req) {
        JsonObject o = field.deepCopy();
        for (JsonObject k : find(table, filters, req)) if (str(k.get("FieldID")).equals(str(field.get("FieldID")))) o.add("DefaultValue", k.get("DefaultValue"));
        return o;
    }

    /**
     * priceObj of InventoryAndPrice (objects/PriceObject): the item's price in the price list asked
     * for (priceListCode), else in the customer's, with the customer's special price where held.
     */
    JsonObject price(JsonObject req) {
        JsonObject q = req.deepCopy();
        if (find("price_lists", parseList("priceListCode=PriceListCode"), q).isEmpty() || !any(q.get("priceListCode"))) {
            List<JsonObject> card = find("cards", parseList("CardCode=CardCode"), q);
            q.addProperty("priceListCode", card.isEmpty() || !any(q.get("CardCode")) ? "1" : str(card.get(0).get("PriceListNum")));
        }
        List<JsonObject> p = find("item_prices", parseList("priceListCode=PriceListCode,ItemCode=ItemCode"), q);
        List<JsonObject> sp = any(q.get("CardCode")) ? find("special_prices", parseList("ItemCode=ItemCode,CardCode=CardCode,CardCode=cardCode"), q) : new ArrayList<>();
        List<JsonObject> cost = find("items_cost", parseList("ItemCode=ItemCode"), q);
        String local = rows("local_currency").isEmpty() ? "" : str(rows("local_currency").get(0).get("LocalCurrency"));
        JsonObject o = new JsonObject();
        o.add("ItemCode", q.get("ItemCode"));
        o.addProperty("PriceListCode", str(q.get("priceListCode")));
        o.addProperty("ItemPrice", p.isEmpty() ? "0" : str(p.get(0).get("ItemPrice")));
        o.addProperty("Currency", p.isEmpty() ? local : str(p.get(0).get("Currency")));
        o.addProperty("LastPurPrc", cost.isEmpty() ? 0 : dbl(cost.get(0).get("CostPrice")));
        o.addProperty("LastPurCur", cost.isEmpty() ? local : str(cost.get(0).get("CurrencyType")));
        o.addProperty("CardGroupCodeDiscount", 0);
        o.addProperty("specialDiscount", sp.isEmpty() ? 0 : dbl(sp.get(0).get("specialDiscount")));
        o.addProperty("specialPrice", sp.isEmpty() ? 0 : dbl(sp.get(0).get("specialPrice")));
        // a special price is answered before its discount: ItemDetails_Dialog takes specialDiscount off ItemPrice
        double special = dbl(o.get("specialPrice")), off = dbl(o.get("specialDiscount"));
        if (special > 0 && off < 100) o.addProperty("ItemPrice", str(new JsonPrimitive(round2(special * 100 / (100 - off)))));
        return o;
    }

    void handle(HttpExchange ex) {
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Matcher m = SVC.matcher(path);
            if (!m.matches() || m.group(2).equals("LIC") || !routes.containsKey(m.group(3))) {
                // licence server calls and unknown paths are refused
                send(ex, 403, "application/json", envelope(new JsonObject(), 1, "Refused by the server", "").toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            String[] r = routes.get(m.group(3));
            String link = "https://" + ex.getRequestHeaders().getFirst("Host") + m.group(1) + "B1_API.svc/Files/";
            Object out;
            synchronized (this) { out = serve(r, m.group(4), in, link); }
            if (out instanceof byte[]) send(ex, 200, new String((byte[]) out, 0, Math.min(4, ((byte[]) out).length), StandardCharsets.ISO_8859_1).equals("%PDF") ? "application/pdf" : contentType(m.group(4)), (byte[]) out);
            else if (out == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, ((JsonObject) out).has("Refused") ? 403 : 200, "application/json",
                    gson.toJson((JsonObject) out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (Exception ignore) { }
        }
    }

    /** Date service (TaskGetServerDate: Login and Esnecil read dd-MM-yyyy); every licence call is refused. */
    void handlePlain(HttpExchange ex) {
        try {
            ex.getRequestBody().readAllBytes();
            if (ex.getRequestURI().getPath().endsWith("/getServerDate"))
                send(ex, 200, "text/html", new SimpleDateFormat("dd-MM-yyyy").format(new Date()).getBytes(StandardCharsets.UTF_8));
            else send(ex, 403, "application/json", envelope(new JsonObject(), 1, "Refused by the server", "").toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".pdf") ? "application/pdf" : n.endsWith(".html") ? "text/html; charset=utf-8"
                : n.endsWith(".xls") ? "application/vnd.ms-excel" : n.endsWith(".jpg") ? "image/jpeg" : "image/png";
    }

    void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        synchronized (this) { calls.add(ex.getRequestURI().getPath() + " " + code); }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    Object serve(String[] r, String tail, byte[] in, String link) throws Exception {
        String kind = r[1].trim(), tables = r[2].trim();
        List<String[]> filters = parseList(r[3].trim());
        Map<String, String> opt = new HashMap<>();
        for (String o : r[4].trim().split(",")) if (!o.isEmpty()) opt.put(o.contains("=") ? o.substring(0, o.indexOf('=')) : o, o.contains("=") ? o.substring(o.indexOf('=') + 1) : "");
        JsonElement je = !kind.equals("UP") && in.length > 0 ? JsonParser.parseString(new String(in, StandardCharsets.UTF_8)) : null;
        JsonObject req = je != null && je.isJsonObject() ? je.getAsJsonObject() : new JsonObject();
        if (opt.containsKey("path")) {
            String[] names = opt.get("path").split("\\+"), parts = tail.split(tail.contains(";") ? ";" : "/", names.length);
            for (int i = 0; i < names.length && i < parts.length; i++) req.addProperty(names[i], parts[i]);
        }
        JsonObject out = new JsonObject();
        switch (kind) {
            case "REF":
                out.addProperty("Refused", true);
                return envelope(out, 1, "Refused by the server", "");
            case "NOW":
                out.addProperty(tables, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                return envelope(out, 0, "", "");
            case "Q": {
                if (opt.containsKey("groups") && GROUPS.containsKey(str(req.get(opt.get("groups"))))) {
                    req.add(opt.get("groups"), JsonParser.parseString(GROUPS.get(str(req.get(opt.get("groups"))))));
                    filters.replaceAll(f -> f[0].equals(opt.get("groups")) ? new String[]{f[0], "@", f[2], f[3]} : f);
                }
                String since = opt.containsKey("since") ? since(req) : null;
                for (String[] t : parseList(tables)) {
                    String[] when = t[2].split("\\?");
                    if (when.length > 1 && !names(req, when[1])) continue;
                    String[] tf = when[0].split("/");
                    List<String[]> fs = new ArrayList<>(filters);
                    if (tf.length > 1 && tf[1].startsWith("-")) fs.removeIf(f -> f[2].equals(tf[1].substring(1)));
                    else if (tf.length > 1) fs.addAll(parseList(tf[1].replace("=", "==")));
                    List<JsonObject> found = find(tf[0], fs, req);
                    if (opt.containsKey("last")) java.util.Collections.reverse(found);
                    if (opt.containsKey("udf")) found.removeIf(o -> !udfMatch(o, opt.get("udf").split(":"), req));
                    if (opt.containsKey("values") && any(req.get("DocumentNumber"))) found.replaceAll(o -> udfValue(o, opt.get("values"), filters, req));
                    if (opt.containsKey("sum") && tf[0].equals(opt.get("sum").split(":")[0])) found = summed(found, since, opt);
                    else if (since != null && !opt.containsKey("nest")) found.removeIf(o -> stamp(o).compareTo(since) < 0);
                    if (opt.containsKey("join")) {
                        String[] j = opt.get("join").split(":");
                        found.replaceAll(o -> merged(find(j[0], parseList(j[1] + "=" + j[1]), o).stream().findFirst().orElse(new JsonObject()), o));
                    }
                    if (opt.containsKey("as")) found.replaceAll(o -> as(o, opt.get("as")));
                    if (tf[0].equals(opt.get("total")) && !any(req.get("WhsCode")) && !found.isEmpty()) {
                        JsonObject all = summed(found, null, opt).get(0);
                        all.addProperty("WhsCode", "all");
                        found.add(0, all);
                    }
                    if (opt.containsKey("nest")) {
                        String[] n = opt.get("nest").split(":");
                        List<JsonObject> lists = new ArrayList<>();
                        for (JsonObject o : found) {
                            JsonArray items = new JsonArray();
                            List<String[]> byList = new ArrayList<>(filters);
                            byList.addAll(parseList(n[2] + "=" + n[2]));
                            for (JsonObject c : find(n[1], byList, merged(req, o)))
                                if (since == null || stamp(c).compareTo(since) >= 0) items.add(strip(c));
                            if (since != null && items.size() == 0) continue;
                            JsonObject l = o.deepCopy();
                            l.add(n[0], items);
                            lists.add(l);
                        }
                        found = lists;
                    }
                    int page = opt.containsKey("page") ? num(req.get("Page")) : 0, size = page > 0 ? Integer.parseInt(opt.get("page")) : 0;
                    if (page > 0) found = found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size));
                    if (t[1].equals(":")) {
                        JsonArray a = new JsonArray();
                        int top = num(req.get("Top"));
                        for (JsonObject o : found) if (top <= 0 || a.size() < top) a.add(opt.containsKey("rows") ? o.get(opt.get("rows")).deepCopy() : opt.containsKey("keys") ? keys(o, opt.get("keys")) : strip(o));
                        out.add(t[0], a);
                    } else if (!found.isEmpty() && t[0].equals("*")) {
                        for (Map.Entry<String, JsonElement> e : found.get(0).entrySet()) out.add(e.getKey(), e.getValue().deepCopy());
                    } else if (!found.isEmpty()) out.add(t[0], strip(found.get(0)));
                    else if (!t[0].equals("*")) out.add(t[0], new JsonObject());
                }
                if (opt.containsKey("with")) {
                    String[] w = opt.get("with").split("=");
                    if (!rows(w[1]).isEmpty()) out.add(w[0], rows(w[1]).get(0).deepCopy());
                }
                if (opt.containsKey("now")) out.addProperty(opt.get("now"), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
                if (opt.containsKey("price")) out.add(opt.get("price"), price(req));
                if (opt.containsKey("calc")) calc(opt.get("calc"), filters, req, out);
                boolean any = false;
                for (Map.Entry<String, JsonElement> e : out.entrySet()) any |= !(e.getValue().isJsonArray() && e.getValue().getAsJsonArray().size() == 0) && !(e.getValue().isJsonObject() && e.getValue().getAsJsonObject().size() == 0);
                // single-record queries with nothing found answer "no data"
                return envelope(out, any || tables.contains(":") ? 0 : -200, any || tables.contains(":") ? "" : "No data", "");
            }
            case "A": {
                String bad = check(opt, req);
                if (bad != null) return envelope(out, 1, bad, "");
                JsonObject rec = record(req, opt, filters);
                JsonElement key = newKey(tables, opt.get("key"), rec);
                String over = opt.containsKey("fill") ? receipt(rec) : null;
                if (over != null) return envelope(out, 1, over, "");
                look(rec, opt.getOrDefault("look", ""), opt.getOrDefault("dflt", ""));
                rows(tables).add(touch(rec));
                if (opt.containsKey("lines") && rec.get(opt.get("lines").split(":")[0]) instanceof JsonArray) {
                    String[] l = opt.get("lines").split(":");
                    for (JsonElement e : rec.getAsJsonArray(l[0])) {
                        JsonObject line = e.getAsJsonObject();
                        line.add(opt.get("key").split(":")[0], key);
                        for (String f : l.length > 2 ? l[2].split("\\+") : new String[0]) if (!any(line.get(f))) line.add(f, rec.get(f));
                        look(line, opt.getOrDefault("linelook", ""), opt.getOrDefault("linedflt", ""));
                        rows(l[1]).add(touch(line));
                    }
                }
                if (opt.containsKey("reply")) for (String n : opt.get("reply").split("\\+")) if (!n.equals("ErrorNote")) out.add(n, key);
                if (opt.containsKey("echo")) for (String n : opt.get("echo").split("\\+")) if (req.has(n)) out.add(n, req.get(n));
                return envelope(out, 0, "", opt.containsKey("note") ? str(req.get(opt.get("note"))) : opt.getOrDefault("reply", "").contains("ErrorNote") ? key.getAsString() : "");
            }
            case "U": case "D": case "UDF": {
                String bad = check(opt, req);
                if (bad != null) return envelope(out, 1, bad, "");
                JsonObject src = opt.containsKey("unwrap") && req.has(opt.get("unwrap")) && req.get(opt.get("unwrap")).isJsonObject() ? req.getAsJsonObject(opt.get("unwrap")) : req;
                if (kind.equals("UDF")) {
                    JsonArray list = req.has("udf_list") ? req.getAsJsonArray("udf_list") : new JsonArray();
                    for (JsonElement u : list) {
                        JsonObject row = u.getAsJsonObject().deepCopy();
                        for (String[] f : filters) if (req.has(f[0])) row.add(f[2], req.get(f[0]));
                        rows(tables).removeIf(o -> matches(o, filters, req) && str(o.get("FieldID")).equals(str(row.get("FieldID"))));
                        rows(tables).add(touch(row));
                    }
                    return envelope(out, 0, "", "");
                }
                List<JsonObject> found = hasKey(filters, merged(req, src)) ? find(tables, filters, merged(req, src)) : new ArrayList<>();
                if (kind.equals("D")) {
                    if (found.isEmpty()) return envelope(out, -200, "Not found", "");
                    rows(tables).removeAll(found);
                    return envelope(out, 0, "", "");
                }
                if (found.isEmpty()) {
                    if (!opt.containsKey("upsert")) return envelope(out, -200, "Not found", "");
                    JsonObject rec = record(req, opt, filters);
                    if (opt.containsKey("key") && !rec.has(opt.get("key").split(":")[0])) newKey(tables, opt.get("key"), rec);
                    rows(tables).add(touch(rec));
                    return envelope(out, 0, "", "");
                }
                JsonObject changes = record(req, opt, filters);
                for (JsonObject o : found) for (Map.Entry<String, JsonElement> e : changes.entrySet()) if (!isKeyOf(filters, e.getKey())) touch(o).add(e.getKey(), e.getValue());
                return envelope(out, 0, "", "");
            }
            case "DOC": case "DOCU":
                return document(kind.equals("DOC"), req);
            case "LINK": {
                List<JsonObject> found = find(tables, filters, req);
                if (found.isEmpty()) return envelope(out, -200, "No data", "");
                String ext = opt.containsKey("fmt") && req.has(opt.get("fmt")) ? req.get(opt.get("fmt")).getAsString().toLowerCase().replace(".", "") : "pdf";
                if (!ext.equals("html") && !ext.equals("xls") && !ext.equals("xlsx")) ext = "pdf";
                String name = r[0] + "_" + (files.size() + 1) + "." + ext.replace("xlsx", "xls");
                files.put(name, render(ext, r[0], found));
                out.addProperty("docLink", link + name);
                return envelope(out, 0, "", "");
            }
            case "UP": {
                JsonObject rec = record(req, opt, filters);
                int abs = seq(tables, "AbsEntry");
                if (rec.has("DocNum")) for (JsonObject d : find("documents", parseList("DocNum=DocNum,DocType=DocType"), rec)) {
                    if (num(d.get("AtcEntry")) == 0) d.addProperty("AtcEntry", abs); else abs = num(d.get("AtcEntry"));
                }
                int line = 0;
                for (JsonObject o : rows(tables)) if (num(o.get("AbsEntry")) == abs) line = Math.max(line, num(o.get("Line")) + 1);
                rec.addProperty("AbsEntry", abs);
                rec.addProperty("Line", line);
                if (!rec.has("FileName")) rec.addProperty("FileName", r[0] + "_" + abs + "_" + line);
                rec.addProperty("Date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                rec.addProperty("trgtPath", tables + "/" + abs + "/" + line);
                rec.addProperty("Size", in.length);
                rows(tables).add(touch(rec));
                files.put(tables + "/" + abs + "/" + line, in);
                if (opt.containsKey("image")) for (JsonObject i : find("items", filters, rec)) {
                    // the item's picture is now the upload, under the name the catalogue gives it
                    touch(i).addProperty("ItemImageLink", "item_" + str(i.get("ItemCode")) + ".jpg");
                    files.put("items/" + str(i.get("ItemImageLink")), in);
                }
                if (!opt.containsKey("signed")) return envelope(out, 0, "", "");
                // the signed record comes back as a PDF built from the record and the signature
                String name = "Signed_" + abs + ".pdf";
                List<JsonObject> signed = new ArrayList<>(List.of(rec));
                signed.addAll(find(opt.get("signed"), filters, rec));
                files.put(name, render("pdf", "Signed " + r[0].replace("Upload", ""), signed));
                return envelope(out, 0, "", link + name);
            }
            case "FILE": {
                if (tables.equals("files")) return files.get(req.get("Name").getAsString());
                if (tables.equals("attachments")) return files.get("attachments/" + num(req.get("AbsEntry")) + "/" + num(req.get("Line")));
                List<JsonObject> found = find(tables, filters, req);
                if (found.isEmpty()) return null;
                if (opt.containsKey("pdf")) return render("pdf", r[0].replace("PDF", " ") + str(req.get("DocNum")), found);
                byte[] kept = files.get(tables + "/" + str(found.get(0).get("ItemImageLink")));
                return kept != null ? kept : picture(found.get(0).toString());
            }
        }
        return null;
    }

    /** DocCreate / DocCopyTo (new document or draft) and DocUpdate / DocDraftModify. */
    JsonObject document(boolean create, JsonObject req) {
        JsonObject out = new JsonObject();
        JsonObject card = req.has("Card") && req.get("Card").isJsonObject() ? req.getAsJsonObject("Card") : new JsonObject();
        String cardCode = str(card.get("CardCode"));
        List<String[]> byCard = parseList("CardCode=CardCode");
        if (cardCode.isEmpty() || (find("cards", byCard, card).isEmpty() && find("leads", byCard, card).isEmpty() && find("suppliers", byCard, card).isEmpty()))
            return envelope(out, 1, "Unknown customer " + cardCode, "");
        JsonArray lines = req.has("item_list") && req.get("item_list").isJsonArray() ? req.getAsJsonArray("item_list") : new JsonArray();
        if (lines.size() == 0) return envelope(out, 1, "The document has no lines", "");
        double net = 0;
        for (JsonElement l : lines) {
            JsonObject line = l.getAsJsonObject();
            if (str(line.get("ItemCode")).isEmpty() || find("items", parseList("ItemCode=ItemCode"), line).isEmpty())
                return envelope(out, 1, "Unknown item " + str(line.get("ItemCode")), "");
            net += lineTotal(line);
        }
        boolean draft = req.has("IsDraft") && req.get("IsDraft").getAsBoolean();
        JsonObject rec;
        if (create) {
            rec = new JsonObject();
            int docNum = seq("documents", "DocNum");
            rec.addProperty("DocNum", docNum);
            rec.addProperty("DocEntry", docNum);
            rows("documents").add(rec);
        } else {
            JsonObject key = new JsonObject();
            key.add("DocNum", req.get("DocumentNumber"));
            key.add("DocType", req.get("DocumentType"));
            List<JsonObject> found = find("documents", parseList("DocNum=DocNum,DocType=DocType"), key);
            if (found.isEmpty() || !req.has("DocumentNumber")) return envelope(out, -200, "Document not found", "");
            rec = found.get(0);
        }
        touch(rec);
        JsonObject doc = req.deepCopy();
        for (String c : COMMON) doc.remove(c);
        // each line keeps its price before discount, which Sales and CollectionFragment read back, and its status.
        // An update sends the open lines alone (Sales), numbered by their place: each takes the stored open line
        // of its item, with its LineNum and what was copied off its open quantity; the closed lines stay and count
        JsonArray before = rec.has("doc") && rec.getAsJsonObject("doc").has("item_list") ? rec.getAsJsonObject("doc").getAsJsonArray("item_list") : new JsonArray();
        List<JsonObject> was = new ArrayList<>(), closed = new ArrayList<>();
        int next = 0;
        for (JsonElement b : before) {
            (str(b.getAsJsonObject().get("LineStatus")).equals("C") ? closed : was).add(b.getAsJsonObject());
            next = Math.max(next, num(b.getAsJsonObject().get("LineNum")) + 1);
        }
        boolean open = false;
        for (JsonElement l : doc.getAsJsonArray("item_list")) {
            JsonObject line = l.getAsJsonObject(), b = null;
            line.addProperty("PriceBefDi", dbl(line.get("ItemPrice")));
            for (int i = 0; b == null && i < was.size(); i++) if (str(was.get(i).get("ItemCode")).equals(str(line.get("ItemCode")))) b = was.remove(i);
            if (!create) line.addProperty("LineNum", b != null ? num(b.get("LineNum")) : next++);
            if (b != null && b.has("OpenQty"))
                line.addProperty("OpenQty", Math.max(0, round2(dbl(line.get("Quantity")) - dbl(b.get("Quantity")) + dbl(b.get("OpenQty")))));
            line.addProperty("LineStatus", line.has("OpenQty") && dbl(line.get("OpenQty")) <= 0 ? "C" : "O");
            open |= str(line.get("LineStatus")).equals("O");
        }
        for (JsonObject c : closed) {
            doc.getAsJsonArray("item_list").add(c);
            net += lineTotal(c);
        }
        double gross = net;
        net = net * (1 - dbl(req.get("DiscountPercent")) / 100);
        double total = dbl(req.get("docTotalVat")) > 0 ? dbl(req.get("docTotalVat")) : Math.round(net * 117) / 100.0;
        doc.add("DocumentNumber", rec.get("DocNum"));
        doc.addProperty("IsDraft", draft);
        rec.add("DocType", req.get("DocumentType"));
        rec.addProperty("CardCode", cardCode);
        rec.add("CardName", card.get("CardName"));
        rec.add("DocDate", req.get("DatePosting"));
        rec.add("DocDueDate", req.get("DateDelivery"));
        rec.add("NumAtCard", req.get("NumAtCard"));
        rec.add("SlpCode", req.get("SalesPersonCode"));
        rec.add("ProjectID", req.get("ProjectID"));
        rec.addProperty("DocTotal", total);
        rec.addProperty("docTotal", total);
        rec.addProperty("VatSum", Math.round((total - net) * 100) / 100.0);
        rec.addProperty("DiscSum", Math.round((gross - net) * 100) / 100.0);
        rec.addProperty("VatPercent", 17);
        rec.addProperty("DocStatus", open ? "O" : "C");
        if (!rec.has("AtcEntry")) rec.addProperty("AtcEntry", 0);
        rec.addProperty("IsDraft", draft);
        // what a server fills for the receipt screen (old_lib/objects/RecieptOpenBalances); openBalances() keeps them current
        rec.add("Date", req.get("DatePosting"));
        rec.add("DueDate", req.get("DateDelivery"));
        rec.add("InvoiceType", req.get("DocumentType"));
        rec.addProperty("LineId", 0);
        rec.addProperty("OpenBalance", total);
        rec.addProperty("Paid", 0);
        rec.add("doc", doc);
        if (create && !draft) copied(lines);
        // a serial sold on a delivery note (3) or an invoice (4) leaves the stock; a return (5) or a credit memo (6) brings it back
        int type = num(req.get("DocumentType"));
        if (create && !draft && type >= 3 && type <= 6 && req.get("sn_list") instanceof JsonArray) for (JsonElement sn : req.getAsJsonArray("sn_list"))
            for (JsonObject o : find("serials", parseList("SerialNumber=SerialNumber,ItemCode=ItemCode"), sn.getAsJsonObject())) touch(o).addProperty("OnHand", type > 4);
        out.add("DocumentNumber", rec.get("DocNum"));
        out.add("DocumentType", rec.get("DocType"));
        out.addProperty("IsDraft", draft);
        if (draft) out.add("DraftDocNumber", rec.get("DocNum"));
        return envelope(out, 0, "", "");
    }

    /** A document line's total: its LineTotal, else price x quantity. */
    static double lineTotal(JsonObject line) {
        return line.has("LineTotal") ? line.get("LineTotal").getAsDouble() : dbl(line.get("ItemPrice")) * dbl(line.get("Quantity"));
    }

    /**
     * Lines copied from a base document (BaseEntry, BaseType, BaseLine) are taken off its line's open
     * quantity (OpenQty); a line with nothing left is closed, and a base with no open line too.
     */
    void copied(JsonArray lines) {
        for (JsonElement l : lines) {
            JsonObject line = l.getAsJsonObject(), key = new JsonObject();
            key.add("DocEntry", line.get("BaseEntry"));
            key.add("DocType", line.get("BaseType"));
            if (!any(key.get("DocEntry"))) continue;
            for (JsonObject base : find("documents", parseList("DocEntry=DocEntry,DocType=DocType"), key)) {
                boolean open = false;
                for (JsonElement b : base.getAsJsonObject("doc").getAsJsonArray("item_list")) {
                    JsonObject o = b.getAsJsonObject();
                    if (num(o.get("LineNum")) == num(line.get("BaseLine"))) {
                        double left = round2((o.has("OpenQty") ? dbl(o.get("OpenQty")) : dbl(o.get("Quantity"))) - dbl(line.get("Quantity")));
                        o.addProperty("OpenQty", left);
                        if (left <= 0) o.addProperty("LineStatus", "C");
                    }
                    open |= !str(o.get("LineStatus")).equals("C");
                }
                if (!open) touch(base).addProperty("DocStatus", "C");
            }
        }
    }

    // ---- records ----

    String check(Map<String, String> opt, JsonObject req) {
        JsonObject src = opt.containsKey("unwrap") && req.has(opt.get("unwrap")) && req.get(opt.get("unwrap")).isJsonObject() ? merged(req, req.getAsJsonObject(opt.get("unwrap"))) : req;
        if (opt.containsKey("need")) for (String n : opt.get("need").split("\\+")) if (str(src.get(n)).isEmpty()) return "Missing " + n;
        if (opt.containsKey("ref")) {
            String[] ref = opt.get("ref").split(":");
            if (!str(src.get(ref[0])).isEmpty() && find(ref[1], parseList(ref[0] + "=" + ref[0]), src).isEmpty())
                return "Unknown " + ref[0] + " " + str(src.get(ref[0]));
        }
        return null;
    }

    /** What the app sent, without the common keys, with unwrap and set applied. */
    JsonObject record(JsonObject req, Map<String, String> opt, List<String[]> filters) {
        JsonObject rec = req.deepCopy();
        if (opt.containsKey("unwrap") && req.has(opt.get("unwrap")) && req.get(opt.get("unwrap")).isJsonObject()) {
            rec.remove(opt.get("unwrap"));
            for (Map.Entry<String, JsonElement> e : req.getAsJsonObject(opt.get("unwrap")).entrySet()) rec.add(e.getKey(), e.getValue());
        }
        for (String c : COMMON) rec.remove(c);
        if (opt.containsKey("hhmm")) for (String t : opt.get("hhmm").split("\\+")) if (rec.has(t) && rec.get(t).isJsonPrimitive()) rec.addProperty(t, rec.get(t).getAsString().replace(":", ""));
        for (String[] f : filters) if (f[1].equals("=") && !f[0].equals(f[2]) && rec.has(f[0])) rec.add(f[2], rec.get(f[0]));
        if (opt.containsKey("set")) for (String s : opt.get("set").split(";")) {
            String[] kv = s.split(":", 2);
            if (kv[1].startsWith("=")) rec.addProperty(kv[0], kv[1].substring(1));
            else if (req.has(kv[1])) rec.add(kv[0], req.get(kv[1]));
        }
        return rec;
    }

    /** look= and dflt= on an add: names looked up from the codes sent, values a server gives what the app leaves out. */
    void look(JsonObject rec, String look, String dflt) {
        for (String s : look.split(";")) {
            if (s.isEmpty()) continue;
            String[] p = s.split(":"), tf = p[1].split("\\.");
            List<JsonObject> found = new ArrayList<>();
            if (p.length == 2 && rec.has(tf[0]) && rec.get(tf[0]).isJsonArray() && rec.getAsJsonArray(tf[0]).size() > 0)
                found.add(rec.getAsJsonArray(tf[0]).get(rec.getAsJsonArray(tf[0]).size() - 1).getAsJsonObject());
            else if (p.length > 2 && any(rec.get(p[2].split("=")[0]))) found = find(tf[0], parseList(p[2]), rec);
            if (!found.isEmpty() && found.get(0).has(tf[1])) rec.add(p[0], found.get(0).get(tf[1]));
        }
        for (String s : dflt.split(";")) {
            String[] kv = s.split(":", 2);
            if (kv.length == 2 && (!rec.has(kv[0]) || rec.get(kv[0]).isJsonNull()))
                rec.add(kv[0], kv[1].isEmpty() ? new JsonPrimitive("") : kv[1].equals("today") ? new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) : JsonParser.parseString(kv[1]));
        }
    }

    /** Whether the request names one of these keys (F+G). */
    static boolean names(JsonObject req, String keys) {
        for (String k : keys.split("\\+")) if (any(req.get(k))) return true;
        return false;
    }

    JsonElement newKey(String table, String spec, JsonObject rec) {
        if (spec == null) return JsonNull.INSTANCE;
        String[] keys = spec.split("\\+"), k = keys[0].split(":");
        for (int i = 1; i < keys.length; i++) rec.addProperty(keys[i], seq(table, keys[i]));
        if (k.length > 1) {
            if (str(rec.get(k[0])).isEmpty()) rec.addProperty(k[0], k[1] + seq(table, k[0]));
        } else rec.addProperty(k[0], seq(table, k[0]));
        return rec.get(k[0]);
    }

    int seq(String table, String field) {
        int max = 1000;
        for (JsonObject o : rows(table)) {
            String v = str(o.get(field)).replaceAll("\\D", "");
            if (!v.isEmpty() && v.length() < 9) max = Math.max(max, Integer.parseInt(v));
        }
        return max + 1;
    }

    List<JsonObject> find(String table, List<String[]> filters, JsonObject req) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows(table)) if (matches(o, filters, req)) out.add(o);
        return out;
    }

    /** Updates and deletes touch records only when the request names a key. */
    static boolean hasKey(List<String[]> filters, JsonObject req) {
        for (String[] f : filters) if (f[1].equals("=") && any(req.get(f[0]))) return true;
        return false;
    }

    static boolean isKeyOf(List<String[]> filters, String key) {
        for (String[] f : filters) if (f[2].equals(key) && f[1].equals("=")) return true;
        return false;
    }

    static boolean matches(JsonObject rec, List<String[]> filters, JsonObject req) {
        for (String[] f : filters) {
            if (!rec.has(f[2])) continue;
            String have = str(rec.get(f[2]));
            if (f[1].equals("==")) { if (!have.equals(f[0])) return false; continue; }
            JsonElement want = value(req, f);
            if (!any(want)) continue;
            if (f[1].equals("@")) {
                boolean in = false;
                for (JsonElement e : want.getAsJsonArray()) in |= !e.isJsonObject() && str(e).equals(have);
                if (!in) return false;
                continue;
            }
            String w = str(want);
            switch (f[1]) {
                case "=": if (!(w.equalsIgnoreCase(have) || (w.equals("false") && have.isEmpty()))) return false; break;
                case "~": if (!have.toLowerCase().contains(w.toLowerCase())) return false; break;
                case ">": if (date(have).compareTo(date(w)) < 0) return false; break;
                case "<": if (date(have).compareTo(date(w)) > 0) return false; break;
            }
        }
        return true;
    }

    static JsonElement value(JsonObject req, String[] f) {
        JsonElement v = req.get(f[0]);
        if (!any(v) && f[3] != null) return new JsonPrimitive(f[3]);
        return v;
    }

    static boolean any(JsonElement v) {
        if (v == null || v.isJsonNull()) return false;
        if (v.isJsonArray()) return v.getAsJsonArray().size() > 0;
        if (v.isJsonObject()) return false;
        String s = str(v);
        return !(s.isEmpty() || s.equals("0") || s.equals("-1") || s.equals("null"));
    }

    /** "a=b!d,c>e,k==v" into {reqKey, op, recKey, default}; "key:table" / "key=table" too. */
    static List<String[]> parseList(String spec) {
        List<String[]> out = new ArrayList<>();
        Matcher m = Pattern.compile("([^,=<>~@:!*]+|\\*)(==|=|<|>|~|@|:)([^,!]+)(?:!([^,]*))?").matcher(spec);
        while (m.find()) {
            if (m.group(2).equals("==")) out.add(new String[]{m.group(3), "==", m.group(1), null});
            else out.add(new String[]{m.group(1), m.group(2), m.group(3), m.group(4)});
        }
        return out;
    }

    static JsonObject strip(JsonObject o) {
        JsonObject c = o.deepCopy();
        c.remove("doc");
        return c;
    }

    static JsonObject merged(JsonObject a, JsonObject b) {
        JsonObject m = a.deepCopy();
        for (Map.Entry<String, JsonElement> e : b.entrySet()) m.add(e.getKey(), e.getValue());
        return m;
    }

    static String str(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber())
            return e.getAsBigDecimal().stripTrailingZeros().toPlainString();
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonElement e) {
        try { return (int) Double.parseDouble(str(e)); } catch (Exception x) { return 0; }
    }

    static double dbl(JsonElement e) {
        try { return Double.parseDouble(str(e)); } catch (Exception x) { return 0; }
    }

    /** Dates as yyyyMMdd whether sent as yyyy-MM-dd(...), yyyyMMdd or dd/MM/yyyy. */
    static String date(String s) {
        Matcher m = Pattern.compile("^(\\d{4})-?(\\d{2})-?(\\d{2})").matcher(s);
        if (m.find()) return m.group(1) + m.group(2) + m.group(3);
        m = Pattern.compile("^(\\d{1,2})[/.-](\\d{1,2})[/.-](\\d{4})").matcher(s);
        if (m.find()) return m.group(3) + String.format("%02d%02d", Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)));
        return s;
    }

    /** Error fields in the three forms the screens read. */
    static JsonObject envelope(JsonObject out, int code, String message, String note) {
        JsonObject err = new JsonObject();
        err.addProperty("ErrorCode", code);
        err.addProperty("ErrorMessage", message);
        err.addProperty("ErrorNote", note);
        out.add("Error", err);
        out.add("errorDetails", err.deepCopy());
        out.addProperty("ErrorCode", code);
        out.addProperty("ErrorMessage", message);
        out.addProperty("ErrorNote", note);
        return out;
    }

    // ---- generated files ----

    static List<String> text(String title, List<JsonObject> recs) {
        List<String> lines = new ArrayList<>();
        lines.add(title);
        for (JsonObject o : recs) {
            lines.add("");
            flatten("", o, lines);
        }
        return lines;
    }

    static void flatten(String prefix, JsonObject o, List<String> lines) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) flatten(prefix + e.getKey() + ".", v.getAsJsonObject(), lines);
            else if (v.isJsonArray()) {
                int i = 0;
                for (Iterator<JsonElement> it = v.getAsJsonArray().iterator(); it.hasNext(); i++) {
                    JsonElement x = it.next();
                    if (x.isJsonObject()) flatten(prefix + e.getKey() + "[" + i + "].", x.getAsJsonObject(), lines);
                    else lines.add(prefix + e.getKey() + "[" + i + "]: " + str(x));
                }
            } else lines.add(prefix + e.getKey() + ": " + str(v));
        }
    }

    static byte[] render(String ext, String title, List<JsonObject> recs) {
        List<String> lines = text(title, recs);
        StringBuilder sb = new StringBuilder();
        if (ext.equals("html")) {
            sb.append("<html><head><meta charset=\"utf-8\"></head><body><h3>").append(esc(title)).append("</h3><table>");
            for (String l : lines.subList(1, lines.size())) {
                String[] kv = l.split(": ", 2);
                sb.append("<tr><td>").append(esc(kv[0])).append("</td><td>").append(kv.length > 1 ? esc(kv[1]) : "").append("</td></tr>");
            }
            return sb.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8);
        }
        if (ext.startsWith("xls")) {
            for (String l : lines) sb.append(l.replace(": ", "\t")).append("\r\n");
            return sb.toString().getBytes(StandardCharsets.UTF_8);
        }
        return pdf(lines);
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    /** A one-page-per-60-lines PDF in Helvetica; characters outside Latin-1 print as '?'. */
    static byte[] pdf(List<String> lines) {
        List<String> objs = new ArrayList<>();
        int pages = Math.max(1, (lines.size() + 59) / 60);
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) kids.append(4 + 2 * p).append(" 0 R ");
        objs.add("<</Type/Catalog/Pages 2 0 R>>");
        objs.add("<</Type/Pages/Kids[" + kids + "]/Count " + pages + ">>");
        objs.add("<</Type/Font/Subtype/Type1/BaseFont/Helvetica/Encoding/WinAnsiEncoding>>");
        for (int p = 0; p < pages; p++) {
            StringBuilder c = new StringBuilder("BT /F1 10 Tf 40 800 Td 13 TL\n");
            for (String l : lines.subList(p * 60, Math.min(lines.size(), p * 60 + 60))) {
                StringBuilder t = new StringBuilder();
                for (char ch : l.toCharArray()) t.append(ch > 255 ? '?' : ch == '(' || ch == ')' || ch == '\\' ? "\\" + ch : String.valueOf(ch));
                c.append("(").append(t).append(") '\n");
            }
            c.append("ET");
            objs.add("<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 3 0 R>>>>/Contents " + (5 + 2 * p) + " 0 R>>");
            objs.add("<</Length " + c.toString().getBytes(StandardCharsets.ISO_8859_1).length + ">>stream\n" + c + "\nendstream");
        }
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.size(); i++) {
            offsets.add(sb.toString().getBytes(StandardCharsets.ISO_8859_1).length);
            sb.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = sb.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        sb.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) sb.append(String.format("%010d 00000 n \n", o));
        sb.append("trailer\n<</Size ").append(objs.size() + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A small PNG whose pattern and colour come from the record. */
    static byte[] picture(String seed) throws Exception {
        int h = seed.hashCode();
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++)
                img.setRGB(x, y, ((h >> ((x / 16 + y / 16) % 4 * 8)) & 1) == 0 ? (h & 0xFFFFFF) : 0xFFFFFF);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }
}
