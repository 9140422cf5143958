/*
 * Builds the default floating-menu layout for an InAppService and turns the service's stored menu
 * items into overlay button views. createMenuItems picks grid cell indexes from the screen-size
 * class and the column count, converts each index to x/y through DisplayHelper, and fills the
 * service's defaultItems. showMenu walks the service's menuItems, sends each entry to a handler
 * chosen by its type, adds the small draggable icon window, and then builds views for the fixed
 * buttons it found. Each view built here is stored in service.buttonViews under its grid position
 * and saved through MenuDatabase. The service is held weakly and used without null checks, so it
 * must still be alive whenever a method runs.
 */
package com.calmenia.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calmenia.Category;
import com.calmenia.CategoryRegistry;
import com.calmenia.InAppService;
import com.calmenia.FeedItem;
import com.calmenia.MenuButtonView;
import com.calmenia.MenuEntry;
import com.calmenia.SmallIconClickListener;
import com.calmenia.SmallIconLongClickListener;
import com.calmenia.SmallIconTouchListener;
import com.calmenia.db.MenuDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class FloatingMenuBuilder
{	
    /**
     * Grid geometry source: turns a cell index into x/y and supplies the column count, item size,
     * icon size and screen dimensions.
     */
    private DisplayHelper dimens;
    /**
     * Every method calls get() and uses the result directly.
     */
    private WeakReference<InAppService> serviceRef;
    /**
     * Only a placeholder, since the constructor always overwrites it.
     */
    private int screenSize = Configuration.SCREENLAYOUT_SIZE_SMALL;
    
    public FloatingMenuBuilder(Context c,DisplayHelper dim){
        // The context must be an InAppService; any other Context makes this cast throw
        // ClassCastException.
        this.serviceRef = new WeakReference<>((InAppService) c);
        this.dimens = dim;
        // The mask keeps only the screen-size bits, so screenSize is SMALL 1, NORMAL 2, LARGE 3 or
        // XLARGE 4, replacing the SMALL default.
        this.screenSize = serviceRef.get().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
    
    /**
     * Replaces defaultItems with a new list holding ten entries in a fixed order, plus one switch
     * entry when Config.showSwitchOfferwall is set; each entry gets its cell index and the x/y
     * that dimens computes for that index.
     */
    public final void createMenuItems(){
    	serviceRef.get().defaultItems = new ArrayList<MenuEntry>();
        MenuEntry mButton = null;
        // For SMALL or any unmatched size class no branch below runs, so every index stays 0 and
        // mButton stays null; that null is then added to defaultItems as the first element.
        int indexM=0;
        int indexS=0;
        int indexA=0;
        int indexF=0;
        int indexF2=0;
        int indexT=0;
        int indexTC=0;
        int indexOW=0;
        int indexOW2=0;
        int indexPLUS=0;

        // Worked example with a column count of 6: M=5, SEARCH=6*3+5=23, ADD=11, FACEBOOK=2,
        // category 15=10, category 9=4, category 5=17, category 0=16, TWITTER=9, OFFERWALL=3.
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL){
            indexM=5;
            indexS=dimens.getColumnCount()*3+5;
            indexA=dimens.getColumnCount()+5;
            indexF=2;
            indexF2=dimens.getColumnCount()+5-1;
            indexT=4;
            indexTC=dimens.getColumnCount()*2+5;
            indexOW=dimens.getColumnCount()*2+5-1;
            indexOW2=dimens.getColumnCount()+5-2;
            indexPLUS=3;
            int mX = dimens.getX(indexM);
            int mY = dimens.getY(indexM);
            mButton = new MenuEntry(mX, mY, "big_m", -1, "M", indexM);
        }
        else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE){
            // Same layout as NORMAL with the base moved from 5 to 7, so every index is 2 higher.
            indexM=7;
            indexS=dimens.getColumnCount()*3+7;
            indexA=dimens.getColumnCount()+7;
            indexF=4;
            indexF2=dimens.getColumnCount()+7-1;
            indexT=6;
            indexTC=dimens.getColumnCount()*2+7;
            indexOW=dimens.getColumnCount()*2+7-1;
            indexOW2=dimens.getColumnCount()+7-2;
            indexPLUS=5;
            int mX = dimens.getX(indexM);
            int mY = dimens.getY(indexM);
            mButton = new MenuEntry(mX, mY, "big_m", -1, "M", indexM);
        }
        else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE){
            // Same layout again with base 9, so every index is 4 higher than for NORMAL.
            indexM=9;
            indexS=dimens.getColumnCount()*3+9;
            indexA=dimens.getColumnCount()+9;
            indexF=6;
            indexF2=dimens.getColumnCount()+9-1;
            indexT=8;
            indexTC=dimens.getColumnCount()*2+9;
            indexOW=dimens.getColumnCount()*2+9-1;
            indexOW2=dimens.getColumnCount()+9-2;
            indexPLUS=7;
            int mX = dimens.getX(indexM);
            int mY = dimens.getY(indexM);
            mButton = new MenuEntry(mX, mY, "big_m", -1, "M", indexM);
        }

        //calculate the x and y coords of each item by its position:
        int sX = dimens.getX(indexS);
        int sY = dimens.getY(indexS);
        MenuEntry searchButton = new MenuEntry(sX, sY, "search", -1, "SEARCH", indexS);

        int aX = dimens.getX(indexA);
        int aY = dimens.getY(indexA);
        MenuEntry addButton = new MenuEntry(aX, aY, "add", -1, "ADD", indexA);

        int fX = dimens.getX(indexF);
        int fY = dimens.getY(indexF);
        MenuEntry fbButton = new MenuEntry(fX, fY, "facebook_s", -1, "FACEBOOK", indexF);

        int fX2 = dimens.getX(indexF2);
        int fY2 = dimens.getY(indexF2);
        // Takes its icon name and type from category 15 and stores 15 as its category index, so
        // CategoryRegistry.categories must hold at least 16 entries; the buttons for categories 9,
        // 5 and 0 below follow the same rule.
        MenuEntry ogButton = new MenuEntry(fX2, fY2, ((Category) CategoryRegistry.categories.get(15)).iconName, 15, ((Category) CategoryRegistry.categories.get(15)).type, indexF2);
        
        int tX = dimens.getX(indexT);
        int tY = dimens.getY(indexT);
        MenuEntry appsButton = new MenuEntry(tX, tY, ((Category) CategoryRegistry.categories.get(9)).iconName, 9, ((Category) CategoryRegistry.categories.get(9)).type, indexT);
        
        int tcX = dimens.getX(indexTC);
        int tcY = dimens.getY(indexTC);
        MenuEntry apps2Button = new MenuEntry(tcX, tcY, ((Category) CategoryRegistry.categories.get(5)).iconName, 5, ((Category) CategoryRegistry.categories.get(5)).type, indexTC);
        
        int owX = dimens.getX(indexOW);
        int owY = dimens.getY(indexOW);
        MenuEntry appsButton2 = new MenuEntry(owX, owY, ((Category) CategoryRegistry.categories.get(0)).iconName, 0, ((Category) CategoryRegistry.categories.get(0)).type, indexOW);
        
        int owX2 = dimens.getX(indexOW2);
        int owY2 = dimens.getY(indexOW2);
        MenuEntry twButton = new MenuEntry(owX2, owY2, "twitter_s", -1, "TWITTER", indexOW2);
        
        int plusX = dimens.getX(indexPLUS);
        int plusY = dimens.getY(indexPLUS);
        MenuEntry plusButton = new MenuEntry(plusX, plusY, "icon_offer_wall", -1, "OFFERWALL", indexPLUS);

        // This order is kept in defaultItems: M, SEARCH, ADD, FACEBOOK, the four category buttons
        // in the order 15, 9, 5, 0, then TWITTER and OFFERWALL.
        serviceRef.get().defaultItems.add(mButton);
        serviceRef.get().defaultItems.add(searchButton);
        serviceRef.get().defaultItems.add(addButton);
        serviceRef.get().defaultItems.add(fbButton);
        serviceRef.get().defaultItems.add(ogButton);
        serviceRef.get().defaultItems.add(appsButton);
        serviceRef.get().defaultItems.add(apps2Button);
        serviceRef.get().defaultItems.add(appsButton2);
        serviceRef.get().defaultItems.add(twButton);
        serviceRef.get().defaultItems.add(plusButton);
        
        if(Config.showSwitchOfferwall){
        	int indexSWITCH=0;
        	if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL){
            	// With a column count of 6 on a NORMAL screen this is 6*4+5=29; for SMALL it stays
            	// 0.
            	indexSWITCH=dimens.getColumnCount()*4+5;
        	}
        	else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE){
            	indexSWITCH=dimens.getColumnCount()*4+7; 
        	}
        	else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE){
            	indexSWITCH=dimens.getColumnCount()*4+9; 
        	}
        	
        	 int swX = dimens.getX(indexSWITCH);
             int swY = dimens.getY(indexSWITCH);
             MenuEntry switchButton = new MenuEntry(swX, swY, "red_surprise", -1, "SWITCH_OFFERWALL", indexSWITCH);
             serviceRef.get().defaultItems.add(switchButton);
        }
    }
    
    /**
     * Reads service.menuItems, not defaultItems, and places each entry by its type. The six fixed
     * types are kept for later, a positive extra updates category 15, DUMMY0 to DUMMY5 get dummy
     * views, six content types go to addContentItem, surprise and switch types go to addItemView,
     * and anything else goes to addMenuItem. The small icon window is added before any fixed
     * button view is built.
     */
    public final void showMenu(){
    	MenuEntry mButton = null;
        MenuEntry searchButton = null;
        MenuEntry addButton = null;
        MenuEntry fbButton = null;
        MenuEntry twButton = null;
        MenuEntry plusButton = null;

    	InAppService service = serviceRef.get();
    	// If two entries share a fixed type, the later one overwrites the earlier, so only the
    	// last gets a view.
    	for(int i=0;i<service.menuItems.size();i++){
            if (service.menuItems.get(i).getType().equals("M"))
                   mButton = service.menuItems.get(i);
            else if (service.menuItems.get(i).getType().equals("SEARCH"))
                   searchButton = service.menuItems.get(i);
            else if (service.menuItems.get(i).getType().equals("ADD"))
                   addButton = service.menuItems.get(i);
            else if (service.menuItems.get(i).getType().equals("FACEBOOK"))
                   fbButton = service.menuItems.get(i);
            else if (service.menuItems.get(i).getType().equals("TWITTER"))
                   twButton = service.menuItems.get(i);
            else if (service.menuItems.get(i).getType().equals("OFFERWALL"))
                   plusButton = service.menuItems.get(i);
            else if (service.menuItems.get(i).getExtra()>0){
               // This test comes before the DUMMY and content checks. An entry with a positive
               // extra only updates category 15 and gets no view or database row here, whatever
               // its type.
               service.updateCategory(15, service.menuItems.get(i).getExtra());
            }
            else{
                if ((service.menuItems.get(i).getType().equals("DUMMY0") ||
                       service.menuItems.get(i).getType().equals("DUMMY1") ||
                       service.menuItems.get(i).getType().equals("DUMMY2") ||
                       service.menuItems.get(i).getType().equals("DUMMY3") ||
                       service.menuItems.get(i).getType().equals("DUMMY4") ||
                       service.menuItems.get(i).getType().equals("DUMMY5")))
                   {
	        	   		MenuEntry item=service.menuItems.get(i);
	        	   		if (item!=null){
			               	   int _id = item.getPosition();
			             	   ImageView iv = serviceRef.get().viewFactory.createImageView();
			                   MenuViewFactory factory = serviceRef.get().viewFactory;
			                   WindowManager.LayoutParams _params = factory.createParams(
			                		   dimens.getX(_id), dimens.getY(_id), dimens.getItemWidth(), dimens.getItemHeight());
			                   // Dummy views use TYPE_DUMMY and, unlike the other branches, are
			                   // not passed to registerButton. They are still stored and inserted
			                   // with their own category index.
			                   MenuButtonView buttonView = new MenuButtonView(iv, _params, item.getType(), false, item.getIconName(), item.getCategoryIndex(), MenuButtonView.TYPE_DUMMY, false);
			                   serviceRef.get().buttonViews.put(_id, buttonView);
			                   // Every branch sets the static action to "add" right before its
			                   // insert call.
			                   MenuDatabase.setAction("add");
			                   MenuDatabase.getInstance(serviceRef.get(), InAppService.dbName).insert(item.getX(), item.getY(), item.getIconName(), item.getCategoryIndex(), item.getType(), _id, -1);
	        	   		}
                   }
               	 else {
                     // These six content types get no view here; the service handles them through
                     // addContentItem.
                     if (service.menuItems.get(i).getType().equals("CELEBS") ||
                 		    service.menuItems.get(i).getType().equals("COUPONS") ||
	                        service.menuItems.get(i).getType().equals("JOKES") ||
	                        service.menuItems.get(i).getType().equals("FINANCE") ||
	                        service.menuItems.get(i).getType().equals("VIDEOS") ||
	                        service.menuItems.get(i).getType().equals("SHOPPING"))
    	                     service.addContentItem(service.menuItems.get(i));
                     else {
                         // Surprise entries and the switch entry take the generic item path with
                         // TYPE_ITEM views.
                         if (service.menuItems.get(i).getType().equals("SURPRISE1") ||
                 		    service.menuItems.get(i).getType().equals("SURPRISE2") ||
	                        service.menuItems.get(i).getType().equals("SURPRISE3"))
	    	        		 addItemView(service.menuItems.get(i));
                         else if (service.menuItems.get(i).getType().equals("SWITCH_OFFERWALL"))
	    	        		 addItemView(service.menuItems.get(i));
	    	        	 else
	            	         service.addMenuItem(service.menuItems.get(i));
                     }
               	 }
            }
        }
        
        // In display mode 3 the icon is enlarged by a fifth and the cast truncates: 57 becomes 68
        // (68.4), and 100 becomes 120.
        int size = dimens.getIconSize();
        
        if(service.displayMode==3)
        	size = (int)(size*1.2);
       
        // A size-by-size system-alert overlay. NOT_TOUCH_MODAL lets touches outside it reach
        // windows behind, and NOT_FOCUSABLE keeps it from taking key input.
        service.smallIconParams = new WindowManager.LayoutParams(size, size, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        service.smallIconParams.gravity = Gravity.NO_GRAVITY;
        service.smallIconParams.setTitle("SMALL_M");
        // The offsets use the unscaled icon size even in mode 3. With width 1080, height 1920 and
        // icon 100: x=540-50=490 and y=-(0.7*960+50)=-722. screenHeight/2 is integer division done
        // before the multiply.
        service.smallIconParams.x = dimens.getScreenWidth()/2 - dimens.getIconSize()/2;
        service.smallIconParams.y = (int)(0 - (0.7 * (dimens.getScreenHeight()/2) + dimens.getIconSize()/2));

        service.smallIconView = new ImageView(service);
        service.smallIconView.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
        service.smallIconView.setBackgroundDrawable(new BitmapDrawable(service.getResources(),FeedItem.loadBitmap(service, "little_m",false)));
        // Alpha 190 of 255 leaves the icon about three quarters opaque.
        service.smallIconView.getBackground().setAlpha(190);
        service.smallIconView.setOnClickListener(new SmallIconClickListener(service));
        service.smallIconView.setOnLongClickListener(new SmallIconLongClickListener(service));
        service.smallIconView.setOnTouchListener(new SmallIconTouchListener(service));
        // The icon is shown here, before any fixed button view below is created.
        service.windowManager.addView(service.smallIconView, service.smallIconParams);
        
        if (mButton != null){
     	   	   int _id = mButton.getPosition();
      		   ImageView iv = serviceRef.get().viewFactory.createImageView();
               MenuViewFactory factory = serviceRef.get().viewFactory;
               WindowManager.LayoutParams _params = factory.createParams(
            		   dimens.getX(_id), dimens.getY(_id), dimens.getItemWidth(), dimens.getItemHeight());
               // The M button uses DEFAULT_STYLE, and its image is composed below instead of being
               // loaded by icon name.
               MenuButtonView buttonView = new MenuButtonView(iv, _params, mButton.getType(), false, mButton.getIconName(), mButton.getCategoryIndex(), MenuButtonView.DEFAULT_STYLE, false);
               int id=FeedItem.getLogoResId(serviceRef.get());
               Bitmap rcBitmap = BitmapFactory.decodeResource(service.getResources(), id);
               // The canvas is 1.2 times the logo size: a 100x80 logo gives 120x96, and the logo
               // is drawn centred at ((120-100)/2, (96-80)/2) = (10, 8).
               int newWidth=(int)(rcBitmap.getWidth()*1.2);
               int newHeight=(int)(rcBitmap.getHeight()*1.2);
               Bitmap bm = Bitmap.createBitmap(newWidth, newHeight, rcBitmap.getConfig());  
               Canvas c = new Canvas(bm);
               Bitmap resizedBitmap = Bitmap.createScaledBitmap(rcBitmap, rcBitmap.getWidth(), rcBitmap.getHeight(), true);
               c.drawBitmap(resizedBitmap, (newWidth-resizedBitmap.getWidth())/2, (newHeight-resizedBitmap.getHeight())/2, null);
               Bitmap xBitmap = FeedItem.loadBitmap(service, "close_matrix_x", false);
               // The close mark is scaled to half the canvas (60x48 in the example) and drawn at
               // (120-60, 0), so it sits in the top-right corner over part of the logo.
               Bitmap resizedBitmap2 = Bitmap.createScaledBitmap(xBitmap, newWidth/2, newHeight/2, true);
               c.drawBitmap(resizedBitmap2, newWidth-resizedBitmap2.getWidth(), 0, null);

               buttonView.imageView.setImageBitmap(bm);
               service.buttonViews.put(_id, buttonView);
               service.registerButton(mButton.getType(), _id);
               MenuDatabase.setAction("add");
               // Fixed buttons are stored with category -1 rather than the entry's category index;
               // the last argument is -1 in every insert.
               MenuDatabase.getInstance(service, InAppService.dbName).insert(mButton.getX(), mButton.getY(), mButton.getIconName(), -1, mButton.getType(), _id, -1);
        }
        // Search, add, Facebook, Twitter and offerwall follow one pattern: a view at the entry's
        // cell with its own type constant, a bitmap loaded by icon name, then storage,
        // registration and a database row.
        if (searchButton != null){
     	   	   int _id = searchButton.getPosition();
       		   ImageView iv = serviceRef.get().viewFactory.createImageView();
               MenuViewFactory factory = serviceRef.get().viewFactory;
               WindowManager.LayoutParams _params = factory.createParams(
            		   dimens.getX(_id), dimens.getY(_id), dimens.getItemWidth(), dimens.getItemHeight());
               MenuButtonView buttonView = new MenuButtonView(iv, _params, searchButton.getType(), false, searchButton.getIconName(), searchButton.getCategoryIndex(), MenuButtonView.TYPE_SEARCH, false);
               buttonView.imageView.setImageBitmap(FeedItem.loadBitmap(service, searchButton.getIconName(), false));
               service.buttonViews.put(_id, buttonView);
               service.registerButton(searchButton.getType(), _id);
               MenuDatabase.setAction("add");
               MenuDatabase.getInstance(service, InAppService.dbName).insert(searchButton.getX(), searchButton.getY(), searchButton.getIconName(), -1, searchButton.getType(), _id, -1);
        }
        if (addButton != null){
     	   	   int _id = addButton.getPosition();
		   	   ImageView iv = serviceRef.get().viewFactory.createImageView();
		       MenuViewFactory factory = serviceRef.get().viewFactory;
		       WindowManager.LayoutParams _params = factory.createParams(
		    		   dimens.getX(_id), dimens.getY(_id), dimens.getItemWidth(), dimens.getItemHeight());
		       MenuButtonView buttonView = new MenuButtonView(iv, _params, addButton.getType(), false, addButton.getIconName(), addButton.getCategoryIndex(), MenuButtonView.TYPE_ADD, false);
		       buttonView.imageView.setImageBitmap(FeedItem.loadBitmap(service,addButton.getIconName(), false));
		       service.buttonViews.put(_id, buttonView);
		       service.registerButton(addButton.getType(), _id);
               MenuDatabase.setAction("add");
               MenuDatabase.getInstance(service, InAppService.dbName).insert(addButton.getX(), addButton.getY(), addButton.getIconName(), -1, addButton.getType(), _id, -1);
        }
        if (fbButton != null){
     	   	   int _id = fbButton.getPosition();
   		   	   ImageView iv = serviceRef.get().viewFactory.createImageView();
   		       MenuViewFactory factory = serviceRef.get().viewFactory;
   		       WindowManager.LayoutParams _params = factory.createParams(
   		    		   dimens.getX(_id), dimens.getY(_id), dimens.getItemWidth(), dimens.getItemHeight());
   		       MenuButtonView buttonView = new MenuButtonView(iv, _params, fbButton.getType(), false, fbButton.getIconName(), fbButton.getCategoryIndex(), MenuButtonView.TYPE_FACEBOOK, false);
   		       buttonView.imageView.setImageBitmap(FeedItem.loadBitmap(service,fbButton.getIconName(), false));
   		       service.buttonViews.put(_id, buttonView);
   		       service.registerButton(fbButton.getType(), _id);
               MenuDatabase.setAction("add");
               MenuDatabase.getInstance(service, InAppService.dbName).insert(fbButton.getX(), fbButton.getY(), fbButton.getIconName(), -1, fbButton.getType(), _id, -1);
        }
        if (twButton != null){
     	   	   int _id = twButton.getPosition();
   		   	   ImageView iv = serviceRef.get().viewFactory.createImageView();
   		       MenuViewFactory factory = serviceRef.get().viewFactory;
   		       WindowManager.LayoutParams _params = factory.createParams(
   		    		   dimens.getX(_id), dimens.getY(_id), dimens.getItemWidth(), dimens.getItemHeight());
   		       MenuButtonView buttonView = new MenuButtonView(iv, _params, twButton.getType(), false, twButton.getIconName(), twButton.getCategoryIndex(), MenuButtonView.TYPE_TWITTER, false);
   		       buttonView.imageView.setImageBitmap(FeedItem.loadBitmap(service,twButton.getIconName(), false));
   		       service.buttonViews.put(_id, buttonView);
   		       service.registerButton(twButton.getType(), _id);
               MenuDatabase.setAction("add");
               MenuDatabase.getInstance(service, InAppService.dbName).insert(twButton.getX(), twButton.getY(), twButton.getIconName(), -1, twButton.getType(), _id, -1);
        }
        if (plusButton != null){
     	   	   int _id = plusButton.getPosition();
   		   	   ImageView iv = serviceRef.get().viewFactory.createImageView();
   		       MenuViewFactory factory = serviceRef.get().viewFactory;
   		       WindowManager.LayoutParams _params = factory.createParams(
   		    		   dimens.getX(_id), dimens.getY(_id), dimens.getItemWidth(), dimens.getItemHeight());
   		       MenuButtonView buttonView = new MenuButtonView(iv, _params, plusButton.getType(), false, plusButton.getIconName(), plusButton.getCategoryIndex(), MenuButtonView.TYPE_OFFERWALL, false);
   		       buttonView.imageView.setImageBitmap(FeedItem.loadBitmap(service,plusButton.getIconName(), false));
   		       service.buttonViews.put(_id, buttonView);
   		       service.registerButton(plusButton.getType(), _id);
               MenuDatabase.setAction("add");
               MenuDatabase.getInstance(service, InAppService.dbName).insert(plusButton.getX(), plusButton.getY(), plusButton.getIconName(), -1, plusButton.getType(), _id, -1);
        }
    }
    
    /**
     * Counts entries whose type is one of the six fixed types and returns true only for exactly
     * six matches. Duplicates count, so two M entries and no TWITTER still give true, and seven
     * matches give false. The non-short-circuit | runs all six equals calls for each entry.
     */
    public static boolean hasAllButtons(List<MenuEntry> itemsList){
        int num=0;
        for(int i=0;i<itemsList.size();i++)
        	if (itemsList.get(i).getType().equals("M") | itemsList.get(i).getType().equals("ADD") | itemsList.get(i).getType().equals("SEARCH") | itemsList.get(i).getType().equals("OFFERWALL") | itemsList.get(i).getType().equals("FACEBOOK") | itemsList.get(i).getType().equals("TWITTER"))
        		num++;
        return num==6;
    }

    
    /**
     * Builds a TYPE_ITEM view at the entry's cell with the bitmap named by its icon, stores and
     * registers it, and inserts a row that keeps the entry's category index. A null entry is
     * ignored.
     */
    public void addItemView(MenuEntry item)
    {
     if (item!=null){
      	   int _id = item.getPosition();
   	   	   ImageView iv = serviceRef.get().viewFactory.createImageView();
   	       MenuViewFactory factory = serviceRef.get().viewFactory;
   	       WindowManager.LayoutParams _params = factory.createParams(
   	    		   dimens.getX(_id), dimens.getY(_id), dimens.getItemWidth(), dimens.getItemHeight());
   	       MenuButtonView buttonView = new MenuButtonView(iv, _params, item.getType(), false, item.getIconName(), item.getCategoryIndex(), MenuButtonView.TYPE_ITEM, false);
   	       buttonView.imageView.setImageBitmap(FeedItem.loadBitmap(serviceRef.get(),item.getIconName(), false));
   	       serviceRef.get().buttonViews.put(_id, buttonView);
   	       serviceRef.get().registerButton(item.getType(), _id);
           MenuDatabase.setAction("add");
           MenuDatabase.getInstance(serviceRef.get(), InAppService.dbName).insert(item.getX(), item.getY(), item.getIconName(), item.getCategoryIndex(), item.getType(), _id, -1);
        }
    }
}
