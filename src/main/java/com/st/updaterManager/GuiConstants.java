/*
 * Constant-only definitions for the updater dialogs: layout sizes, visible titles, labels,
 * tooltips and messages, plus short identifier strings that name dialog actions and events. Every
 * field of an interface is implicitly public, static and final, so each class that implements or
 * references it reads one fixed copy, and editing a value here changes every use. Several texts
 * are fragments with leading or trailing spaces or newlines that read correctly only when joined
 * to a neighbouring constant.
 */
package com.st.updaterManager;

/**
 * This file contains all the UpdaterManager GUI definitions and messages.
 *          
 */

/**
 *******************************************************************************
 *  Low level Gui definition.<br>
 *******************************************************************************
 */
public interface GuiConstants 
{  
  // Window size definition
  int UpdaterSettings_Width=600;
  /**
   * Together with UpdaterSettings_Width this gives a 600 by 420 settings window.
   */
  int UpdaterSettings_Height=420;
  
  /**
   * The licence agreement window has the same 600 by 420 size as the settings window, but uses its
   * own constants so either can change alone.
   */
  int LICENSEAGREEMENT_WIDTH=600;
  int LICENSEAGREEMENT_HEIGHT=420;
  
  // Border Constants
  int Border_WindowsWidthCte=4;  // Right and Left Border Width Space between windows edge and Dialog Components
  /**
   * The top gap of 30 is more than seven times the side gap of 4.
   */
  int Border_WindowsTopCte=30;   // Top Border Height Space between windows edge and Dialog Components
  int Border_HMarginCte=10;      // Horizontal space between new component at beginning and previous
  int Border_VMarginCte=10;      // Vertical space between new component at beginning and previous
  
  // Button Constants
  int Button_WidthCte        =100; // Button default Width
  /**
   * A row of two default buttons with one separator spans 100 + 20 + 100 = 220.
   */
  int Button_HeightCte       =25;  // Button default Height
  int Button_SeparatorCte    =20;  // Button Separator
  
  /**
   * The same 25 as Button_HeightCte, so radio buttons and buttons share one height.
   */
  int  RadioButton_HeightCte =25;  // Radio button default Height
  
  // Field Constants
  int Field_VerySmallWidthCte=30; // Field Very Small Width
  /**
   * Field widths rise 30, 60, 90, 150; the first three step by 30, so the small field is twice and
   * the middle field three times the very small one.
   */
  int Field_SmallWidthCte    =60;  // Field Small Width
  int Field_MiddleWidthCte   =90;  // Field Middle Width
  int Field_LargeWidthCte    =150; // Field Large Width
  int Field_HeightCte        =20;  // Field Height
  int Field_SeparatorCte     =5;   // Field separator Height
  /**
   * The gaps double from small to big (5, 10, 20), and the small gap equals Field_SeparatorCte.
   */
  int Field_SmallGapCte      =5;   // Field separator Height
  int Field_MediumGapCte     =10;  // Field separator Height
  int Field_BigGapCte        =20;  // Field separator Height
  
  // Combo Box Constants
  int Combo_WidthCte         =300;
  /**
   * A combo box is 40 high, twice Field_HeightCte, and 300 wide, twice Field_LargeWidthCte.
   */
  int Combo_HeightCte        =40;
  
  // CheckBox Constants
  int CheckBox_WidthCte      =250;
  /**
   * Check boxes share the 25 height of buttons and radio buttons.
   */
  int CheckBox_HeightCte     =25; 
  
  // Icon Constants
  int Icon_WidthCte          =14;  // Icon default Width
  /**
   * Icons are square at 14 by 14, so one icon plus its separator takes 24 along a row.
   */
  int Icon_HeigthCte         =14;  // Icon default Heigth
  int Icon_SeparatorCte      =10;  // Icon Separator
  int Icon_OffsetCte         =3;   // Icon Offset at beginning
  
  // Info Message Constants
  String Title_CheckForUpdateCte        = "Check Firmware & Software";
  /**
   * A shorter variant of the check title without the firmware part.
   */
  String Title_CheckForUpdateNoFWCte    = "Check Software";
  String Title_DownloadUpdateCte        = "Downloading selected software packages";
  String Title_RemoveUpdateCte          = "Remove selected Firmware";
  String Title_LoadLocalFileCte         = "Load selected File";
  /**
   * One title per installable program, distinguished by the letters after Title_ in each name.
   */
  String Title_MxInstallCte             = "STM32CubeMX Update";
  String Title_UpInstallCte              = "STM32CubeUpdater Update";
  String Title_MbInstallCte             = "mcuFinder Update";
  String Title_ScInstallCte             = "STM8CubeMX Update";
  /**
   * Unlike the other install titles, this one adds a second clause after a colon about checking
   * files.
   */
  String Title_DbInstallCte             = "STM32CubeMX First Launch : Checking Files";
  
  String Title_SelectLocalFileCte       = "Select a STM32Cube Package File";
  String Title_UrlFileDownloadCte       = "Download selected Files";
  /**
   * Progress labels end with " ..." to show a running operation; Label_TechnicalDescriptionCte is
   * the one label in this group without it.
   */
  String Label_StartCheckingUpdateCte   = "Checking for Update ...";
  String Label_StartFileUpdateCte       = "Checking for Updated Files ...";
  String Label_StartRemoveUpdateCte     = "Removing Files ...";
  String Label_StartLocalLoadCte        = "Load selected File ...";
  String Label_StartFileCopyCte         = "Copy Files for Update ...";
  String Label_TechnicalDescriptionCte  = "Details";
  String Label_StartFilesCountCte       = "Checking Files for upgrade ...";
  String Label_StartFilesDeleteCte      = "Deleting old Files ...";
  String Label_StartFilesCopyCte        = "Copying new Files ...";
  
  // UpdaterSettings Dialog Constants
  String TabName_UpdaterSettingCte                 = "Updater Settings";
  /**
   * Names of the two tabs of the settings dialog.
   */
  String TabName_ConnectionParametersCte           = "Connection Parameters";
  
  /**
   * A heading and a field label for the folder that holds firmware.
   */
  String Label_SettingRepositoryCte                = "Firmware Repository";
  String Label_SettingRepoFolderCte                = "Repository Folder";  
  String Label_CheckUpdateCte                      = "Check and Update Settings";
  String Label_ManualCheckCte                      = "Manual Check"; 
  String Label_AutomaticCheckCte                   = "Automatic Check";
  /**
   * Both interval labels give days as the unit.
   */
  String Label_IntervalCheckCte                    = "Interval between two Checks (days)";
  String Label_DataRefreshCheckCte                 = "Interval between two data-refreshs (days)";
  String Label_PatchUpdateCte                      = "Automaticaly Update for a Patch";
  
  String Label_StartupPanelCte                     = "Startup Settings";
  String Label_StartupCheckCte                     = "Automatically start STM32CubeUpdater at session logon.";   
  /**
   * Extends Label_StartupCheckCte with an exit-when-nothing-to-update clause, so the two texts
   * describe different start options.
   */
  String Label_KeepAliveCte                        = "Automatically start STM32CubeUpdater at session logon, and exit if no update available.";
  String Label_DataRefreshTypeCte                  = "Data Auto-Refresh";
  /**
   * Three auto-refresh modes: none, data only, and data plus documentation.
   */
  String Label_NoDataRefreshCte                    = "No Auto-Refresh at Application start";
  String Label_DataOnlyDataRefreshCte              = "Auto-Refresh Data-only at Application start";
  String Label_DataDocDataRefreshCte               = "Auto-Refresh Data and Docs at Application start"; 
  /**
   * Tooltips in the same order as the three refresh labels above.
   */
  String ToolTip_NoDataRefreshCte                  = "No refresh data at application start";
  String ToolTip_DataOnlyDataRefreshCte            = "Automatically refresh data at application start";
  String ToolTip_DataDocDataRefreshCte             = "Automatically refresh data and technical documentation at application start";
  
  String Label_ProxyServerTypeCte                  = "Proxy Server Type";
  /**
   * Three proxy choices: none, the system parameters, or manual configuration.
   */
  String Label_NoProxyCte                          = "No Proxy";
  String Label_SystemProxyCte                      = "Use System Proxy Parameters";
  String Label_ManualConfigProxyCte                = "Manual Configuration of Proxy Server";
  /**
   * Labels for per-protocol proxy entries; Label_OneProxySelectCte offers a single server for all
   * protocols instead.
   */
  String Label_ProxyHttpCte                        = "Proxy HTTP";
  String Label_OneProxySelectCte                   = "Use this Proxy Server for all Protocols";
  String Label_ProxyFtpCte                         = "Proxy FTP";
  String Label_ProxyPortCte                        = "Port";
  String Label_ProxyAuthCte                        = "Authentication";
  /**
   * Authentication labels; the confirm label goes with the password label so the password is
   * entered twice.
   */
  String Label_AuthRequiredCte                     = "Require Authentication";
  String Label_RememberAuthCte                     = "Remember my Credentials";
  String Label_AuthLogginCte                       = "User Login";
  String Label_AuthPasswordCte                     = "Password";
  String Label_ConfirmPasswordCte                  = "Confirm Password";
  
  // Library Manager Dialog Title
   String Title_LibManagerCte                       = "Embedded Software Packages Manager";

  // Package Description Constants
  String Comment_PackTypeDefaultCte             = "Software";
  /**
   * One description per package kind; Comment_PackTypeDefaultCte is the plainest of them.
   */
  String Comment_PackTypeMicroXplorerCte        = "Software to configure and manage STM32 MCUs";
  String Comment_PackTypeMicroBrowsergCte       = "Software to browse ST MCUs";
  String Comment_PackTypeSTM8ConfigCte          = "Software to configure and manage STM8 MCUs";
  String Comment_PackTypeUpdaterCte             = "Software to load and update Firmware Packages";
  String Comment_PackTypeFwPackageCte           = "Firmware Package for Family STM32";
  /**
   * The leading part ends without a space so a series name joins it directly, while the trailing
   * part begins with one, giving leading + name + trailing as one phrase.
   */
  String Comment_PackTypeFwPackageLeadingCte    = "STM32Cube MCU Package for STM32";
  String Comment_PackTypeFwPackageTrailingCte   = " Series";
  String Comment_PackTypeSnippetPackCte         = "Snippets Package for Family STM32";
  
  // UserDefined third party constants
  String Button_AddThirdpPartyCte   = "Add a Third Party";
  /**
   * A button caption for removing several selected third-party entries at once.
   */
  String Button_RemoveThirdpPartyCte= "Remove selected Third Parties";
  
  /**
   * Multi-line messages split with \n; UpdaterAlreadyUsing2Cte repeats this one without the final
   * retry sentence.
   */
  String UpdaterAlreadyUsingCte     = "Updater is already in use.\nCheck if an Updater window is already open and close it.\nThen, please retry launching the Updater after few seconds.";
  String UpdaterAlreadyCheckCte     = "Updater is already in use and checking Server.\nThen, please retry launching the Updater after few seconds.";
  String UpdaterAlreadyUsing2Cte    = "Updater is already in use.\nCheck if an Updater window is already open and close it.\n";

  // Shared Softwares localization definitions
  String UpdaterAndMx_MxSoftCte           = "A 'STM32CubeMX'";
  String UpdaterAndMx_UpSoftCte           = "A 'STM32Cube Updater' (or another 'STM32CubeMX')";
  /**
   * Starts with a space and a lower-case word, so it reads as the end of a sentence after
   * UpdaterAndMx_MxSoftCte or UpdaterAndMx_UpSoftCte.
   */
  String UpdaterAndMx_UsingCte            = " software is downloading to the Repository folder.\nPlease wait for the download to complete and retry\n";
  /**
   * The message names the database file that failed to load, updaters.xml.
   */
  String UpdaterInstallCorrupted          = "Cannot load database file: updaters.xml.\nCubeMX database is corrupted. Please re-install CubeMX.\n";
  /**
   * Busy reasons each end with \n so a request starts on a new line. For example,
   * UpdaterBusy_NewLibCte + UpdaterBusy_CloseCancelCte + UpdaterBusy_BeforeExitCte gives one
   * reason line followed by one request sentence.
   */
  String UpdaterBusy_NewLibCte            = "'New Library Manager' window is open.\n";
  String UpdaterBusy_CheckLibCte          = "'Check Update Manager' window is open.\n";
  String UpdaterBusy_SettingCte           = "'Updater Setting' window is open.\n";
  String UpdaterBusy_DirectLoadCte        = "STM32Cube Firmware package download is ongoing.\n";
  String UpdaterBusy_LoadUrlFilesCte      = "STM32Cube Files download is ongoing.\n";
  String UpdaterBusy_UnexpectedCte        = "Unexpected busy status.\n";
  /**
   * Request texts with no closing period, left open for UpdaterBusy_BeforeExitCte, which begins
   * with a space and ends the sentence.
   */
  String UpdaterBusy_CloseCancelCte      = "Please close it (or cancel current operation)";
  String UpdaterBusy_CancelCte           = "Please cancel download";
  String UpdaterBusy_BeforeExitCte       = " before exiting STM32CubeMX.\n";
  /**
   * Has no closing period or newline, unlike the reason texts above.
   */
  String UpdaterBusy_WaitCte             = "Please wait a few moment";

  // Button Title Constants
  String Button_BrowseCte           = "Browse";
  String Button_CancelCte           = "Cancel";
  String Button_ExitCte             = "Exit";
  String Button_CloseCte            = "Close";
  String Button_OkCte               = "OK";
  /**
   * The Install and Remove captions each have a matching ToolTips_ text.
   */
  String Button_InstallCte          = "Install Now";
  String Button_RemoveCte           = "Remove Now";
  String ToolTips_InstallCte        = "Download and Install Firmware Package from ST Server";
  String ToolTips_RemoveCte         = "Remove pack from local repository";
  
  /**
   * Check and Refresh captions; only Refresh has a tooltip in this group.
   */
  String Button_CheckCte            = "Check";
  String Button_RefreshCte          = "Refresh";
  String ToolTips_RefreshCte        = "Refresh list with latest available versions";
  String Button_CheckConnectionCte  = "Check Connection";
  String Button_LocalFileCte        = "From Local ...";
  String ToolTips_LocalFileCte      = "Install software package from local folder";
 
  /**
   * The caption and tooltip for the URL source, followed by the title of the dialog that manages
   * those URLs.
   */
  String Button_AddThirdParty       = "From Url ...";
  String ToolTips_AddThirdParty     = "Manage user defined software package urls";
  String USERTP_DLG_TITLE           = "User Defined Packs Manager";
  
  String LABEL_NEWLIB_FILTERS        = "Filters";
  
  String LIC_AGREE_DLG_TITLE        = "Licensing Agreement"; 

  /**
   * Identifier values, not visible text, for the two filter check boxes; their captions and
   * tooltips follow.
   */
  String CHECKBOX_FILTER_MADE4STM32 = "FilterMade4STM32";
  String CHECKBOX_FILTER_DENIED     = "FilterDenied";
  /**
   * Check box and button captions for the same label filter.
   */
  String CheckBox_TPShowMade4STM32  = "Show Only Packs with Label";
  String Button_TPShowMade4STM32    = "Show Packs with Label";
  String ToolTips_FilterThirdParty  = "Enable/Disable Labelled Packs filtering";
  String CheckBox_TPShowDenied      = "Show unsupported packs";
  String ToolTips_FilterDenied      = "Show/Hide unsupported packs.";

  /**
   * Remove and New each have a tooltip; ADD_USER_THIRDPARTY is the caption for entering a URL.
   */
  String Button_RemoveSelected      = "Remove";
  String ToolTips_RemoveSelected    = "Remove selected ThirdParties definitions";
  String Button_AddTPIndexes        = "New";
  String ToolTips_AddTPIndexes      = "Create a new ThirdParties definition";
  String PACK_NOT_SUPPORTED         = "This pack is not supported.";
  String ADD_USER_THIRDPARTY        = "Add new Url";
  
  // Progress Dialog Message  
  String ProgressDialog_setText                = "Dialog_SetText";
  /**
   * Identifier strings, all distinct and all starting with Dialog_. Code that sends or matches
   * them must use these exact values, and two equal values could no longer be told apart.
   */
  String ProgressDialog_setErrorText           = "Dialog_SetErrorText";
  String ProgressDialog_setInfoDialog          = "Dialog_SetInfoDialog";
  String ProgressDialog_setErrorDialog         = "Dialog_SetErrorDialog";
  String ProgressDialog_setIndeterminate       = "Dialog_SetInde";
  /**
   * Dialog_SetProgress is a prefix of the next two values, so comparing by startsWith would
   * confuse them; only whole-string equality keeps them apart.
   */
  String ProgressDialog_setProgress            = "Dialog_SetProgress";
  String ProgressDialog_setProgressText        = "Dialog_SetProgressText";
  String ProgressDialog_setProgressVisible     = "Dialog_SetProgressVisible";
  String ProgressDialog_setOkButton            = "Dialog_SetOkButton";		
  String ProgressDialog_pressOkButton          = "Dialog_PressOkButton";		
  String ProgressDialog_setCancelButton        = "Dialog_SetCancelButton";		
  /**
   * Dialog_OkButton and Dialog_CancelButton differ from the Set forms above only by the missing
   * Set.
   */
  String ProgressDialog_OkButton               = "Dialog_OkButton";		
  String ProgressDialog_CancelButton           = "Dialog_CancelButton";
  String ProgressDialog_setVisible             = "Dialog_SetVisible";
  /**
   * The name is upper case, yet the value follows the same Dialog_ pattern as its neighbours.
   */
  String PROGRESSDIALOG_SETFOCUS               = "Dialog_SetFocus"; 
  String ProgressDialog_setModal               = "Dialog_SetModal";		

  /**
   * Identifiers with the Updater_ prefix; UserTpDialog_CloseButton is the only one in this group
   * with a different prefix.
   */
  String UpdaterDialog_CheckUpdateForced       = "Updater_CheckUpdateForced";
  String UpdaterDialog_CheckUpdateFull         = "Updater_CheckUpdateFull";
  String UpdaterDialog_CheckUpdateDesc         = "Updater_CheckUpdateDesc";
  String UpdaterDialog_CheckConnection         = "Updater_CheckConnection";
  String UpdaterDialog_InstallButton           = "Updater_InstallButton";
  String UpdaterDialog_RemoveButton            = "Updater_RemoveButton";
  String UpdaterDialog_CloseButton             = "Updater_CloseButton";
  String UpdaterDialog_OkButton                = "Updater_OkButton";
  String UpdaterDialog_CancelButton            = "Updater_CancelButton";
  String UpdaterDialog_LocalFileButton         = "Updater_LocalFileButton";  
  /**
   * The value is Updater_GetFocus, not a form of the field name, so search by the value when
   * tracing its use.
   */
  String UpdaterDialog_Activated               = "Updater_GetFocus";
  String UserTpDialog_CheckThirdPartyUrl       = "Updater_CheckThirdPartyUrl";
  String UserTpDialog_CloseButton              = "UserTpDialog_CloseButton";

  /**
   * The values shorten NewObjectManager_ to NewObject_ and UpdateManager_ to Update_; the values,
   * not the field names, are what get compared.
   */
  String NewObjectManager_AtLeastOneSelected        = "NewObject_AtLeastOneSelected";
  String NewObjectManager_AtLeastOneRemoveSelected  = "NewObject_AtLeastOneRemoveSelected";
  String UpdateManager_AtLeastOneSelected      = "Update_AtLeastOneSelected";
  String UserTp_AtLeastOneRemoveSelected       = "UserTp_AtLeastOneRemoveSelected";
  String UserTp_AtLeastOneModification         = "UserTp_AtLeastOneModification";
  
  // Progression Dialog constants
  String Error_FilesLoadServerAccessCte   = "Error during Access to HTTP Server." +
                                            "\nPlease check Proxy settings under 'Help > Updater Settings > Connection Parameters'.";

  /**
   * Info_ texts describe steps that are running or finished, while Error_ texts describe failures.
   */
  String Info_UpdaterLoadOnGoingCte       = "Download Updater File";
  String Info_CheckConnectionCte          = "Check Connection";
  String Info_CheckOnGoingCte             = "Check Server for updates on going ...";
  String Info_CheckPacksOnGoingCte        = "Check Server for Packs updates on going ...";
  String Info_ConnectionCheckOnGoingCte   = "Connection Check on going ...";
  String Info_DownLoadPackCtrlCte         = "Download Updater Control File";
  String Info_UpdaterLoadOkCte            = "Download Updater Description File OK";
  String Info_ConnectionCheckOkCte        = "Connection Check Ok.";
  String Info_FilesLoadServerConnectionCte= "Connection to HTTP Server ...";
  String Info_ServerConnectionCte         = "Connection error !";
  String Info_ServerCheckVersionCte       = "Check for new version of Updater...";
  String Info_ProcessFinished              ="Process finish"; 
  String Info_CheckSelectedFilesCte       = "Checking selected Files for update...";
  String Info_PrepareSelectedDeleteCte    = "Preparing to delete selected Files...";
  String Info_PrepareSelectedFWPackDeleteCte    = "Preparing to delete selected Firmware Packs...";
  String Info_FilesLoadOnGoingCte         = "Download and Unzip selected Files";
  /**
   * The trailing space lets a file name follow directly: "Download File " + "a.zip" gives
   * "Download File a.zip".
   */
  String Info_FileLoadOnGoing2Cte         = "Download File ";
  /**
   * Together with Info_FileDeleteOnGoingCte2 this frames a count: "Deleting " + 3 + " items.."
   * reads "Deleting 3 items..".
   */
  String Info_FileDeleteOnGoingCte1       = "Deleting ";
  String Info_FileDeleteOnGoingCte2       = " items..";
  /**
   * Ends with ".. ", while Info_FileDeletePackOnGoingCte ends with a single space ready for a
   * name.
   */
  String Info_FileDeletePacksOnGoingCte   = "Deleting Firmware Packs.. ";
  String Info_FileDeletePackOnGoingCte    = "Deleting Firmware ";
  String Info_FilesLoadOkCte              = "Download and Unzip selected Files OK";       
  /**
   * This text and Error_FilesDeleteFail1Cte both end with ": \n", so a list of names starts on the
   * next line.
   */
  String Error_FilesLoadFail1Cte          = "Error downloading the following files: \n";
  /**
   * Summary failure texts for download or unzip and for delete, with no list of names.
   */
  String Error_FilesLoadFail2Cte          = "Problem during Download and/or Unzip of selected Files";
  String Error_FilesdeleteFail2Cte        = "Problem during Delete selected Files";
  String Error_FilesDeleteFail1Cte        = "These packages have problem during Delete : \n";

  String Error_FilesLoadDownloadFailCte   = "Problem during Download of File";
  String Error_FilesLoadSaveFailCte       = "Cannot save downloaded File";
  String Error_FilesLoadUserCancelCte     = "User Cancel Download";
  /**
   * Ends with ": " so detail about the connection failure can follow on the same line;
   * Warning_FilesLoadServerConnexionCte has the same ending.
   */
  String Error_FilesLoadServerConnexionCte= "Problem during Server Connection : ";
  /**
   * HTTP failure texts for not found, timeout and forbidden; the proxy authentication text ends
   * with a space so detail can be appended.
   */
  String Error_FileHttpNotFoundCte        = "Problem, file not found on Server";
  String Error_FileHttpTimeOutCte         = "Problem, Http timeout";
  String Error_FileHttpForbiddenCte       = "Problem, Http access forbiden";
  String Error_HttpProxyAuthenticationCte = "Proxy authentication required ";

  String Warning_FilesLoadServerConnexionCte= "Warning during Server Connexion : ";
  /**
   * The same first sentence as Error_FilesLoadServerAccessCte, without its proxy settings hint.
   */
  String Error_HttpConnectionCte          = "Error during Access to HTTP Server.";
  String Error_HttpServiceUnavailableCte  = "Error HTTP Service temporary unavailable.";
  String Error_HttpInvalidURLCte          = "HTTP Problem, invalid URL.";
  String Error_HttpUnknownHostCte         = "Unknown host server name.";
  String Error_HttpUnknownServiceCte      = "Unknown or unsuppoorted service.";
  String Error_HttpUnknownProtocolCte     = "Unknown or unsuppoorted protocol.";
    
  // Vendor Constants 
  String Vendor_STCubeCte                 = "STM32Cube MCU Packages";
  /**
   * A short vendor name beside the longer package vendor text.
   */
  String Vendor_STShortCte                = "ST";
  
  /**
   * A dotted key string rather than visible text.
   */
  String PropertyName_FilePathNameCte     = "Updater.LocalFilePathName";

  /**
   * The invalid-URL message and the Copy and Paste captions for the user-defined pack entries.
   */
  String USERTP_INVALID_URL_ENTRY         = "The specified URL is invalid.";
  String USERTP_COPY                      = "Copy";
  String USERTP_PASTE                     = "Paste";
  
  // New Object Manager filter constants
  int  NEWOBJMGR_FILTER_NONE           = 0;
  /**
   * Three distinct filter codes, with NONE as 0.
   */
  int  NEWOBJMGR_FILTER_MADE4STM32     = 1;
  int  NEWOBJMGR_FILTER_DENIED         = 2;
  /**
   * Identifier strings with the UserTp_ prefix, like UserTp_AtLeastOneRemoveSelected above.
   */
  String USERTP_CHECK_ENTRY            = "UserTp_Check";
  String USERTP_CHECK_RESULT           = "UserTp_Result";
  String USERTP_MODIFIED               = "UserTp_Modified"; 
  /**
   * Extensions include the leading dot, so "readme" + FILE_EXT_TXT gives "readme.txt".
   */
  String FILE_EXT_TXT                  = ".txt";
 
  String FILE_EXT_RTF                  = ".rtf";
  
  // Mouse Button indicator
  int Mouse_LeftButtonCte      = 1; 
  /**
   * Codes 1 to 3 equal java.awt.event.MouseEvent.BUTTON1 to BUTTON3.
   */
  int Mouse_MiddleButtonCte    = 2;
  int Mouse_RightButtonCte     = 3;
  
  // Others Dialog Constants
  String Updater_Window_Check_Opened = "'Updater Tool' window is open.\nPlease close it (or cancel current operation)\nbefore exiting STM32CubePRG."; 
}
