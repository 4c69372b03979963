/*
 * Models a channel listing as a three-level tree: categories, each holding channels, each channel
 * optionally carrying a program list. It also keeps int cursors for current, next and focused
 * items at the category level and the channel level. The static factory wraps a flat list of
 * SimpleVideoBean values into one category holding one channel whose program list is that list.
 * DataBean also caches program lists by string id, and ListBean forwards program lookups to its
 * attached OTTCarouselProgramListBean. The getters that return items index the lists with the
 * stored cursors, so the lists must be set first and the cursors must be in range.
 */
package com.ixraren.protocols.databean.epg.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OTTCarouselChannelListBean implements Serializable {

	/**
	 * code, success and msg are only stored and read back here; toString prints msg under the
	 * label message and leaves success out.
	 */
	public int code;
	
	public String success;
	 
	public String msg;
	
	public DataBean data;

	/**
	 * The result has exactly one category with exactly one channel, and that channel's program
	 * list data holds the given videos. code, success and msg stay at their defaults (0, null,
	 * null).
	 */
	public static OTTCarouselChannelListBean constructOTTCarsouChannelListBean(List<SimpleVideoBean> list) {
		// The program list is built first so that it can be attached to the single channel further
		// down.
		OTTCarouselProgramListBean ottProgramListBean = new OTTCarouselProgramListBean();
		OTTCarouselProgramListBean.DataBean dataBean = new OTTCarouselProgramListBean.DataBean();
		dataBean.setList(list); 
		ottProgramListBean.setData(dataBean);
		
		OTTCarouselChannelListBean ottCarouselChannelListBean = new OTTCarouselChannelListBean();
		
		DataBean databean = new DataBean(); 
		
		// Capacity 1 matches the single category added below; the channel list is sized the same
		// way for its single channel.
		List<DataBean.CategoryBean> categolist = new ArrayList<>(1);
		DataBean.CategoryBean bean = new DataBean.CategoryBean();
		
		List<DataBean.CategoryBean.ListBean> listchannel = new ArrayList<>(1);
		DataBean.CategoryBean.ListBean channelBean = new DataBean.CategoryBean.ListBean();
		// The channel is new, so its cbean is still null and this call stores the program list
		// rather than being ignored.
		channelBean.setCarsoulProgramListBean(ottProgramListBean);
		listchannel.add(channelBean);
		
		bean.setList_channel(listchannel);
		categolist.add(bean);
		
		databean.setList(categolist);
		
		ottCarouselChannelListBean.setData(databean); 
		return ottCarouselChannelListBean;
	}
	
	public int getCode() {
		return code;
	}

	public DataBean getData() {
		return data;
	}

	public String getMsg() {
		return msg;
	}

	public String getSuccess() {
		return success;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	@Override
	public String toString() {
		return "OTTCarouselChannelListBean [code=" + code + ", message=" + msg + ", data=" + data + "]";
	}


	/**
	 * Holds the category list plus three independent indices into it: current, next and focused.
	 * It also holds a lazily created map of program lists keyed by string id.
	 */
	public static class DataBean implements Serializable {
		public String category_name;
		public int category_type;
		public List<CategoryBean> list_category;
		public int category_id; 
		
		/**
		 * Read by getCurrentCategory; setCategory_id moves it to the matching category.
		 */
		public int currentCategoryPosition = 0;
		
		/**
		 * Written only through setNextProgramPosition and read by getNextCategory.
		 */
		public int nextCategoryPosition = 0; 
		
		/**
		 * Read by getFocusdCategory as an index into list_category.
		 */
		public int currentFocusPosition = 0;
		
		public int getCurrentFocusPosition() {
			return currentFocusPosition;
		}

		public void setCurrentFocusPosition(int currentFocusPosition) {
			this.currentFocusPosition = currentFocusPosition;
		}

		/**
		 * Stays null until the first addOTTProgramListBean call, so getOTTProgramListBean needs at
		 * least one add before it runs.
		 */
		public HashMap<String, OTTCarouselProgramListBean> mOTTProgramListBeanMap;
		
		public void addOTTProgramListBean(String id , OTTCarouselProgramListBean bean) {
			if (mOTTProgramListBeanMap == null) {
				mOTTProgramListBeanMap = new HashMap<String, OTTCarouselProgramListBean>();
				}
			// A repeated id replaces the earlier program list, because HashMap.put overwrites the
			// value for an existing key.
			mOTTProgramListBeanMap.put(id , bean);
		} 
		
		public OTTCarouselProgramListBean getOTTProgramListBean(String id) {
			return mOTTProgramListBeanMap.get(id);
		}
		
		public int getCategory_id() {
			return category_id;
		}

		// Falls back to the first category when no category has the given id.
		public int getCategoryPosWithId(int category_id) {
			// Returns the index of the first match, so duplicate ids resolve to the earliest one.
			// For category ids [5, 8, 8], id 8 gives 1. Id 9 gives 0, the same result as a real
			// match at index 0. list_category must be non-null here.
			for (int i = 0; i < getList().size(); i++) {
				if (getList().get(i).getCategory_id() == category_id) {
					return i;
				}
			}
			return 0;
		}

		public String getCategory_name() {
			return category_name;
		}

		public int getCategory_type() {
			return category_type;
		}

		/**
		 * With an empty list or an out-of-range position, List.get throws
		 * IndexOutOfBoundsException; no clamping is done here.
		 */
		public CategoryBean getCurrentCategory() {
			return list_category.get(currentCategoryPosition);
		}

		public int getCurrentCategoryPosition() {
			return currentCategoryPosition;
		}

		public CategoryBean getFocusdCategory() {
			return list_category.get(currentFocusPosition);
		}

		public List<CategoryBean> getList() {
			return list_category;
		}

		public CategoryBean getNextCategory() {
			return list_category.get(nextCategoryPosition);
		}

		public int getNextCategoryPosition() {
			return nextCategoryPosition;
		}

	
		/**
		 * Always stores the id, then moves currentCategoryPosition to the first category with that
		 * id. With no match the position is left unchanged, unlike getCategoryPosWithId, which
		 * reports 0. For ids [5, 8], id 8 sets position 1 and id 3 keeps the old position.
		 */
		public void setCategory_id(int category_id) {
			this.category_id = category_id;
			// -1 skips the search entirely, so the list is not touched and may still be null in
			// that case.
			if (category_id != -1) {
				for(int i = 0; i < getList().size();i++) {
					if (getList().get(i).getCategory_id() == category_id) {
						setCurrentCategoryPosition(i);
						return;
					}
				}
			}
		}

		public void setCategory_name(String category_name) {
			this.category_name = category_name;
		}

		public void setCategory_type(int category_type) {
			this.category_type = category_type;
		}

		public void setCurrentCategoryPosition(int currentCategoryPosition) {
			this.currentCategoryPosition = currentCategoryPosition;
		}

		public void setList(List<CategoryBean> list_category) {
			this.list_category = list_category;
		}

		/**
		 * Despite its name, this sets the category-level next index that getNextCategory reads.
		 */
		public void setNextProgramPosition(int nextCategoryPosition) {
			this.nextCategoryPosition = nextCategoryPosition;
		}

		/**
		 * The program list map is not included in this string.
		 */
		@Override
		public String toString() {
			return "DataBean{" +
					"category_name='" + category_name + '\'' +
					", category_type=" + category_type +
					", list_category=" + list_category +
					", category_id=" + category_id +
					", currentCategoryPosition=" + currentCategoryPosition +
					", nextCategoryPosition=" + nextCategoryPosition +
					", currentFocusPosition=" + currentFocusPosition +
					'}';
		}

		/**
		 * Holds one category's channels and the channel-level cursors; getCurrentChannel and
		 * getFocusdChannel read currentChannelPos and currentFocusChannelPosition.
		 */
		public static class CategoryBean implements Serializable {
			public String category_desc;
			public int category_id;
			public String category_image;
			public String category_name;
			public int category_sort;
			public int category_type;
			public List<ListBean> list_channel;
			public int sort_type;
			public int support_program;
			
			/**
			 * Changed by setCurrentChannelPos, which ignores indices at or past the list size, and
			 * by a successful getChannelPos.
			 */
			public int currentChannelPos  = 0;
			
			public int currentShowChannelPos = 0;
			
			public int nextChannelPos = 0;
			
			public int currentFocusChannelPosition = 0;
			
			public boolean isCurrentCategory = false;
			
			public int getCurrentFocusChannelPosition() {
				return currentFocusChannelPosition;
			}

			public void setCurrentFocusChannelPosition(int currentFocusChannelPosition) {
				this.currentFocusChannelPosition = currentFocusChannelPosition;
			}
			
			/**
			 * Besides returning the index of the first channel with this id, it also makes that
			 * channel current. For channel ids [10, 20], id 20 returns 1 and sets
			 * currentChannelPos to 1. Id 30 or -1 returns -1 and leaves the position unchanged.
			 */
			public int getChannelPos(int channel_id) {
				if (channel_id != -1) {
					for (int i = 0; i < list_channel.size(); i++) {
						if (list_channel.get(i).getChannel_id() == channel_id) {
							setCurrentChannelPos(i);
							return i;
						}
					}
				}
				return -1;
			}
			
			public String getCategory_desc() {
				return category_desc;
			}

			public int getCategory_id() {
				return category_id;
			}

			public String getCategory_image() {
				return category_image;
			}

			public String getCategory_name() {
				return category_name;
			}

			public int getCategory_sort() {
				return category_sort;
			}

			public int getCategory_type() {
				return category_type;
			}

			/**
			 * Indexes list_channel directly, so the list must be set and non-empty.
			 */
			public ListBean getCurrentChannel() {
				return list_channel.get(currentChannelPos);
			}

			public int getCurrentChannelPos() {
				return currentChannelPos;
			}

			/**
			 * The focus index is set only through setCurrentFocusChannelPosition, with no range
			 * check, so an out-of-range value fails here.
			 */
			public ListBean getFocusdChannel() {
				return list_channel.get(currentFocusChannelPosition);
			}

			public List<ListBean> getList_channel() {
				return list_channel;
			}
			public int getSort_type() {
				return sort_type;
			}
			public int getSupport_program() {
				return support_program;
			}
			public void setCategory_desc(String category_desc) {
				this.category_desc = category_desc;
			}
			public void setCategory_id(int category_id) {
				this.category_id = category_id;
			}
			public void setCategory_image(String category_image) {
				this.category_image = category_image;
			}
			public void setCategory_name(String category_name) {
				this.category_name = category_name;
			}
			public void setCategory_sort(int category_sort) {
				this.category_sort = category_sort;
			}
			public void setCategory_type(int category_type) {
				this.category_type = category_type;
			}
			/**
			 * Only an upper bound is checked. With 3 channels, 3 is ignored and 2 is stored.
			 * list_channel must be non-null, since its size is read first.
			 */
			public void setCurrentChannelPos(int currentChannelPos) {
				if (currentChannelPos >= list_channel.size()) {
					return;
				}
				this.currentChannelPos = currentChannelPos;
			}

			public void setList_channel(List<ListBean> list_channel) {
				this.list_channel = list_channel;
			}

			public void setSort_type(int sort_type) {
				this.sort_type = sort_type;
			}

			public void setSupport_program(int support_program) {
				this.support_program = support_program;
			}

			@Override
			public String toString() {
				return "CategoryBean{" +
						"category_desc='" + category_desc + '\'' +
						", category_id=" + category_id +
						", category_image='" + category_image + '\'' +
						", category_name='" + category_name + '\'' +
						", category_sort=" + category_sort +
						", category_type=" + category_type +
						", list_channel=" + list_channel +
						", sort_type=" + sort_type +
						", support_program=" + support_program +
						", currentChannelPos=" + currentChannelPos +
						", currentShowChannelPos=" + currentShowChannelPos +
						", nextChannelPos=" + nextChannelPos +
						", currentFocusChannelPosition=" + currentFocusChannelPosition +
						", isCurrentCategory=" + isCurrentCategory +
						'}';
			}

			/**
			 * Describes one channel and optionally links it to the program list that the program
			 * getters below read from.
			 */
			public static class ListBean implements Serializable {
				public int channel_id;
				public String channel_title;
				public String channel_disply_name;
				public int channel_type;
				public String description;
				public String channel_poster;
				public String channel_icon;
				public String channel_code;
				public int channel_sort;
				public boolean isPlayChannel = false;
			

				/**
				 * Public, so it can also be assigned directly, which bypasses the keep-first rule
				 * in the setter.
				 */
				public OTTCarouselProgramListBean cbean ;
				// Only the first program list assigned is kept.
				public void setCarsoulProgramListBean(OTTCarouselProgramListBean cbean) {
					// Passing null while cbean is already null leaves it null; once set, every
					// later argument is ignored.
					if (this.cbean == null) {
						this.cbean = cbean;
					}
				}
				
				public OTTCarouselProgramListBean getCarsoulProgramListBean() {
					return this.cbean;
				}
				
				/**
				 * These four program getters forward to the program list's data, so cbean and its
				 * data must both be non-null. The index arguments are passed through unchanged.
				 */
				public SimpleVideoBean getCurrentProgram() {
					return cbean.getData().getCurrentProgram();
				}
				
				public SimpleVideoBean getCurrentShowProgram(int index) {
					return cbean.getData().getCurrentShowProgram(index);
				}
				
				public SimpleVideoBean getNextProgram() {
					return cbean.getData().getNextProgram();
				}
				
				public SimpleVideoBean getNextShowProgram(int index) {
					return cbean.getData().getNextShowProgram(index);
				}
				
				public String getChannel_code() {
					return channel_code;
				}
				public String getChannel_disply_name() {
					return channel_disply_name;
				}
				public String getChannel_icon() {
					return channel_icon;
				}
				public int getChannel_id() {
					return channel_id;
				}
				public String getChannel_poster() {
					return channel_poster;
				}
				public int getChannel_sort() {
					return channel_sort;
				}
				public String getChannel_title() {
					return channel_title;
				}

				public int getChannel_type() {
					return channel_type;
				}

				public String getDescription() {
					return description;
				}

				public void setChannel_code(String channel_code) {
					this.channel_code = channel_code;
				}

				public void setChannel_disply_name(String channel_disply_name) {
					this.channel_disply_name = channel_disply_name;
				}

				public void setChannel_icon(String channel_icon) {
					this.channel_icon = channel_icon;
				}

				public void setChannel_id(int channel_id) {
					this.channel_id = channel_id;
				}

				public void setChannel_poster(String channel_poster) {
					this.channel_poster = channel_poster;
				}

				public void setChannel_sort(int channel_sort) {
					this.channel_sort = channel_sort;
				}

				public void setChannel_title(String channel_title) {
					this.channel_title = channel_title;
				}
				public void setChannel_type(int channel_type) {
					this.channel_type = channel_type;
				}

				public void setDescription(String description) {
					this.description = description;
				}

				/**
				 * Includes cbean, so the whole attached program list is printed inside each
				 * channel's string.
				 */
				@Override
				public String toString() {
					return "ListBean{" +
							"channel_id=" + channel_id +
							", channel_title='" + channel_title + '\'' +
							", channel_disply_name='" + channel_disply_name + '\'' +
							", channel_type=" + channel_type +
							", description='" + description + '\'' +
							", channel_poster='" + channel_poster + '\'' +
							", channel_icon='" + channel_icon + '\'' +
							", channel_code='" + channel_code + '\'' +
							", channel_sort=" + channel_sort +
							", isPlayChannel=" + isPlayChannel +
							", cbean=" + cbean +
							'}';
				}
			}

		}
}

}
