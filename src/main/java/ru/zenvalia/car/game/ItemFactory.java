/*
 * Parses one comma-separated level line of the form x1,y1,direction,isPlayer,len into an Item with
 * the given id, derives the tail cell from direction and length, and throws on any malformed line.
 */
package ru.zenvalia.car.game;

/*
  关卡 item 工厂，根据按照 item 对象指定的格式生成 item 对象
 */
public class ItemFactory {

    public static Item creator(String line, byte id) throws Exception {

        Item item = new Item();
        String[] d = line.split(",");
        if (d.length != 5) {
            throw new Exception("text length is not 5,now is :" + d.length);
        }
        item.id = id;
        // Byte.parseByte throws NumberFormatException for text that is not a whole number in -128
        // to 127, so a field with spaces around it fails too.
        item.x1 = Byte.parseByte(d[0]);
        item.y1 = Byte.parseByte(d[1]);
        item.direction = Byte.parseByte(d[2]);
        item.isPlayer = Byte.parseByte(d[3]);
        item.len = Byte.parseByte(d[4]);

        if (item.isPlayer != 0 && item.isPlayer != 1) {
            throw new Exception("player flag does not handle:" + item.isPlayer);
        }

        // The tail lies len - 1 cells past the head along the direction: head 2,0 with len 3 gives
        // tail 2,2 vertically or 4,0 horizontally.
        if (item.direction == World.VERTICAL) {
            item.x2 = item.x1;
            item.y2 = (byte) (item.y1 + item.len - 1);
        } else if (item.direction == World.HORIZONTAL) {
            item.x2 = (byte) (item.x1 + item.len - 1);
            item.y2 = item.y1;
        } else {
            throw new Exception("Direction number is wrong :" + item.direction);
        }

        if (!World.validate(item.x1, item.y1)) {
            throw new Exception(
                    "item x1 position not validate, (x,y): " + item.x1 + " " + item.y1);
        }

        if (!World.validate(item.x2, item.y2)) {
            throw new Exception(
                    "item x2 position not validate, (x1,y1) , direction , len , (x2,y2): "
                            + line + "         " + item.x1 + " " + item.y1 + " " + item.direction
                            + " " + item.len + "  " + item.x2 + " " + item.y2);
        }
        return item;
    }
}
